package app.talnolor

/** Unregisters the device's push [registration]. */
class PushUnregisterTask(val context: android.content.Context, val registration: String)

/** Told the progress of a task. */
interface ProgressCallback {
    fun onStart()

    fun onSuccess()

    fun onError(message: String)
}
