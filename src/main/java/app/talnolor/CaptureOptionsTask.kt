package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Stand-in for CameraX's capture-option tasks (CameraX is not served); kind 2 clears the options and completes. */
class CaptureOptionsTask(val control: CaptureRequestControl, val completer: CallbackToFutureAdapter.Completer<Any?>?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                control.options.clear()
                completer?.set(null)
            }
        }
    }
}
