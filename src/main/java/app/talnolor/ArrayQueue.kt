package app.talnolor

/** Ring buffer behind [EventLoop]'s unconfined queue; [EventLoop] keeps its capacity a power of two. */
class ArrayQueue<T : Any> {
    @JvmField
    var elements: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var head = 0

    @JvmField
    var tail = 0
}

/** A task an [EventLoop] runs from its unconfined queue (the coroutines library's own is internal). */
abstract class DispatchedTask<in T> : Runnable
