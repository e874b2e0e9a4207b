package app.talnolor

import androidx.camera.core.CameraX
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** Stand-in for CameraX's Futures helpers (CameraX is not served). */
object FutureUtils {
    /** A future already completed with [value]. */
    @JvmStatic
    fun <T> immediateFuture(value: T): ListenableFuture<T> = CallbackToFutureAdapter.getFuture { it.set(value); "immediateFuture" }

    /** Completes [completer] as [future] completes: with its value, its failure, or cancelled. */
    @JvmStatic
    fun propagate(future: ListenableFuture<*>, completer: CallbackToFutureAdapter.Completer<Any?>) {
        future.addListener({
            try {
                completer.set(future.get())
            } catch (e: ExecutionException) {
                completer.setException(e.cause ?: e)
            } catch (e: CancellationException) {
                completer.setCancelled()
            }
        }, CoreHelpers.directExecutor())
    }
}

/**
 * Stand-in for a CameraX internal (CameraX is not served): the future of CameraX's shutdown (kind 1,
 * the only one built): the stand-in has no camera repository to release, so the scheduler thread
 * stops (ActionRunnable case 4) on the camera executor at once.
 */
class CameraResolver(private val cameraX: CameraX, @Suppress("UNUSED_PARAMETER") kind: Int) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        cameraX.mCameraExecutor.execute(ActionRunnable(cameraX, completer, 4))
        return "CameraX shutdownInternal"
    }
}
