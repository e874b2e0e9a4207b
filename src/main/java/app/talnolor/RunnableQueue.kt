package app.talnolor

/**
 * Blocks that [QueuedDispatcher] holds while paused; they run in order on [resume], or at once
 * when the queue is not paused.
 */
class RunnableQueue {
    private val queue = ArrayDeque<Runnable>()
    private var paused = false
    private var draining = false

    fun canRun(): Boolean = !paused

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        drain()
    }

    fun enqueue(block: Runnable) {
        queue.addLast(block)
        drain()
    }

    private fun drain() {
        if (draining) return
        draining = true
        try {
            while (queue.isNotEmpty() && canRun()) queue.removeFirst().run()
        } finally {
            draining = false
        }
    }
}

/** Puts [block] into [queue] when run; [QueuedDispatcher] posts it to the main thread. */
class EnqueueRunnable(val queue: RunnableQueue, val block: Runnable) : Runnable {
    override fun run() = queue.enqueue(block)
}
