/*
 * Exercises the coroutine support classes. It covers an EventLoop subclass that queues unconfined
 * tasks, together with its use counting and shutdown. It also covers QueuedDispatcher's pausable
 * yield queue on the main looper, conversion of LiveData to a Flow, and recomputation of
 * ComputableLiveData when a table is invalidated. A last test looks up a KeyedCloseable under its
 * own context key.
 */
package app.talnolor

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutinePlumbingTest {
    /**
     * Loop queues each dispatched block as an unconfined task, so the block runs only when
     * processNextEvent is called. Its shutdown only counts calls.
     */
    private class Loop : EventLoop() {
        var shutdowns = 0
        override fun dispatch(context: CoroutineContext, block: Runnable) =
            enqueueUnconfined(object : DispatchedTask<Unit>() {
                override fun run() = block.run()
            })

        override fun shutdown() {
            shutdowns++
        }
    }

    @Test
    fun eventLoopRunsQueuedWorkInOrder() {
        val loop = Loop()
        val seen = mutableListOf<Int>()
        // Launches 40 coroutines on the loop. Their blocks are queued, not run, during launch.
        repeat(40) { i -> CoroutineScope(loop).launch { seen += i } }
        // Keeps processing while processNextEvent returns 0. The list must then hold 0 through 39
        // in launch order.
        while (loop.processNextEvent() == 0L) Unit
        assertEquals((0 until 40).toList(), seen)
    }

    @Test
    fun eventLoopShutsDownOnlyAfterLastSharedUser() {
        val loop = Loop()
        // The first unconfined use is taken and released while no other use is held. No shutdown
        // follows, which the check after the next steps confirms.
        loop.incrementUseCount(unconfined = true)
        loop.decrementUseCount(unconfined = true)
        loop.incrementUseCount(unconfined = false)
        loop.incrementUseCount(unconfined = true)
        // Releasing the confined use while an unconfined one is still held must not shut the loop
        // down.
        loop.decrementUseCount(unconfined = false)
        assertEquals(0, loop.shutdowns)
        // Releasing the last use, the unconfined one, causes exactly one shutdown.
        loop.decrementUseCount(unconfined = true)
        assertEquals(1, loop.shutdowns)
    }

    @Test
    fun queuedDispatcherHoldsBlocksWhilePaused() {
        val dispatcher = QueuedDispatcher()
        val seen = mutableListOf<String>()
        // While the queue is paused, a launched block stays queued even after the main looper
        // idles.
        dispatcher.yieldQueue.pause()
        CoroutineScope(dispatcher).launch { seen += "first" }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(seen.isEmpty())
        // Resuming releases the held block, and it runs before the block launched afterwards.
        dispatcher.yieldQueue.resume()
        CoroutineScope(dispatcher).launch { seen += "second" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first", "second"), seen)
    }

    @Test
    fun liveDataFlowsCarryValues() = runBlocking {
        val source = MutableLiveData("stop")
        // first returns the value the LiveData already holds.
        assertEquals("stop", source.asFlow().first())
    }

    @Test
    fun computableLiveDataRecomputesOnInvalidationInItsTransactionExecutor() {
        val used = mutableListOf<String>()
        // Each executor records its name before running, which shows which one ran the
        // computation.
        val database = Database(Executor { used += "query"; it.run() }, Executor { used += "transaction"; it.run() })
        var computed = 0
        val registry = ObserverRegistry()
        // Observed from the table name "stops". Invalidating "STOPS" below still triggers
        // recomputation, so table names match regardless of case.
        val live = ComputableLiveData(database, registry, true, Callable { ++computed }, arrayOf("stops"))
        // Observing forever makes the LiveData active, which starts the first computation.
        live.observeForever { }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, live.value)
        assertTrue(live in registry.liveDataSet)

        database.invalidationTracker.notifyObserversByTableNames("STOPS")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, live.value)
        // With the flag true, both computations ran through the transaction executor and none
        // through the query executor.
        assertEquals(listOf("transaction", "transaction"), used)
    }

    @Test
    fun keyedCloseableIsFoundUnderDispatcherKey() {
        val dispatcher = object : KeyedCloseable() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
            override fun close() = Unit
        }
        // Indexing the dispatcher as a coroutine context by the KeyedCloseable key returns the
        // dispatcher itself.
        assertSame(dispatcher, (dispatcher as CoroutineContext)[KeyedCloseable])
    }
}
