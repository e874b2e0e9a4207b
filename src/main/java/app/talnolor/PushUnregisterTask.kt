package app.talnolor

import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.ErrorMessageFormatter

/** Unregisters the device's push [registration], or single abos of it with [request]. */
class PushUnregisterTask(val context: android.content.Context, val registration: String) {
    private var request: HttpRequestTask? = null

    constructor(context: android.content.Context, request: HttpRequestTask) :
        this(context, PushRegistrationHandler.getInstance().getUserId(context).orEmpty()) {
        this.request = request
    }

    /** Removes the abo [aboId] at the push server and from the device, in the background; [callback] is told how it went. */
    fun unregister(aboId: String, callback: ProgressCallback) {
        ConcurrencyUtils.runOnBackgroundThread {
            callback.onStart()
            try {
                PushServerClient.removeSubscription(context, registration, aboId, request ?: HttpRequestTask(context))
                PushManager.instance().store.remove(aboId)
                callback.onSuccess()
            } catch (e: NetworkException) {
                callback.onError(ErrorMessageFormatter.formatErrorForOutput(context, e))
            }
        }
    }
}

/** Told the progress of a task. */
interface ProgressCallback {
    fun onStart()

    fun onSuccess()

    fun onError(message: String)
}
