package app.talnolor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Runs blocks through the immediate main dispatcher, or keeps them in a queue while that queue cannot run.
 */
class QueuedDispatcher : CoroutineDispatcher() {

    val yieldQueue = RunnableQueue()
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // Dispatch is also required while the queue cannot run, so the block is not run in place
        // then.
        return Dispatchers.Main.immediate.isDispatchNeeded(context) || !yieldQueue.canRun()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val dispatcher = Dispatchers.Main.immediate
        // If the immediate main dispatcher must dispatch, or the queue can run, the block is
        // posted wrapped in EnqueueRunnable. Otherwise it waits in the queue.
        if (dispatcher.isDispatchNeeded(context) || yieldQueue.canRun()) {
            dispatcher.dispatch(context, EnqueueRunnable(yieldQueue, block))
            return
        }
        yieldQueue.enqueue(block)
    }
}
