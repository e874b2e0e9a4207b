package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.atomic.AtomicInteger

/** Stand-in for CameraX's DeferrableSurface (CameraX is not served): completed when the surface terminates. */
class DeferrableSurfaceHandle {
    val lock = Any()
    var terminationCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
    /** Completes when the surface terminates (its completer is set by MultiCallbackBridge's kind 1). */
    val terminationFuture = CallbackToFutureAdapter.getFuture(MultiCallbackBridge(this, 1))
    var closed = false
    var useCount = 0

    init {
        aliveCount.incrementAndGet()
    }

    /** Logs [message] with the counts of the surfaces alive and in use. */
    fun logCounts(message: String, alive: Int, used: Int) {
        CameraLogger.debug("DeferrableSurface", "$message[total_surfaces=$alive, used_surfaces=$used]($this)", null)
    }

    companion object {
        /** The surfaces made and not yet terminated. */
        val aliveCount = AtomicInteger()
        /** The surfaces in use. */
        val usedCount = AtomicInteger()
    }
}
