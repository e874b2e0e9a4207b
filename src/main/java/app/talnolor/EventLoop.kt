/*
 * Tracks how many users an event loop has through one weighted counter, and keeps a growable ring
 * buffer of unconfined tasks that are run one per call in FIFO order. An unconfined user adds 2^32
 * and any other adds 1. Shutdown runs once the count drops to zero, but only after a
 * non-unconfined user has registered.
 */
package app.talnolor

import kotlinx.coroutines.CoroutineDispatcher

abstract class EventLoop : CoroutineDispatcher() {
    // Sum of the weights of all registered users, see useDelta
    @JvmField
    var useCount = 0L

    // Set once a user that is not unconfined has been registered
    @JvmField
    var shared = false

    // Created lazily on the first unconfined task
    @JvmField
    var unconfinedQueue: ArrayQueue<DispatchedTask<*>>? =
        null

    fun incrementUseCount(unconfined: Boolean) {
        useCount += useDelta(unconfined)
        if (!unconfined) shared = true
    }

    fun decrementUseCount(unconfined: Boolean) {
        useCount -= useDelta(unconfined)
        // Shutdown runs only when the count has reached zero or below and shared is set.
        if (useCount > 0) return
        if (shared) shutdown() // was shared, but no longer
    }

    fun enqueueUnconfined(task: DispatchedTask<*>) {
        val queue = unconfinedQueue ?: ArrayQueue<DispatchedTask<*>>().also { unconfinedQueue = it }
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        // The wrap-around mask requires the array size to be a power of two.
        queue.tail = (tail + 1) and (elements.size - 1)
        // The ring buffer is full: double its capacity
        if (queue.tail == queue.head) {
            // Example: size 8 and head 3, so writing at index 2 makes tail 3. Indices 3..7 are
            // copied to 0..4 and 0..2 to 5..7, then head becomes 0 and tail becomes 8.
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, 0, queue.head)
            queue.elements.copyInto(newElements, queue.elements.size - queue.head, 0, queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    /**
     * Example: one unconfined user plus two others gives 2^32 + 2.
     */
    fun useDelta(unconfined: Boolean) = if (unconfined) (1L shl 32) else 1L

    /**
     * True as soon as one unconfined user's weight is present in the count.
     */
    fun isUnconfinedActive(): Boolean = useCount >= useDelta(unconfined = true)

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        var task: DispatchedTask<*>? = null
        val head = queue.head
        if (head != queue.tail) {
            val elements = queue.elements
            task = elements[head] as DispatchedTask<*>
            // The slot is cleared so the queue keeps no reference to a task it has handed out.
            elements[head] = null
            queue.head = (head + 1) and (elements.size - 1)
        }
        if (task == null) return false
        task.run()
        return true
    }

    /**
     * Returns 0 after running a task and Long.MAX_VALUE when the queue is empty or missing.
     */
    open fun processNextEvent(): Long = if (processUnconfinedEvent()) 0 else Long.MAX_VALUE

    open fun shutdown() {
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
