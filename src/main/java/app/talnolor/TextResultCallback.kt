package app.talnolor

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent

/** Takes the next activity result of [host] once: the first recognized text, if any. */
abstract class TextResultCallback(private val host: ActivityResultHost) : ActivityResultHost.OnActivityResultListener {
    abstract fun onResult(content: String)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        host.removeOnActivityResultListener(this)
        if (resultCode != Activity.RESULT_OK) return
        data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let(::onResult)
    }
}
