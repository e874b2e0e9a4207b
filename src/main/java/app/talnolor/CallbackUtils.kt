package app.talnolor

import de.talnolor.utils.AppUtils

/** Tells listeners about requests. */
object CallbackUtils {
    /** Delivers [error] to [listener] on the main thread. */
    @JvmStatic
    fun notifyError(listener: CancellableListener, error: ConnectionError) {
        AppUtils.runOnUiThread { listener.deliver(error) }
    }
}
