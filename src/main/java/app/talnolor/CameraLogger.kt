package app.talnolor

import android.util.Log

/** Stand-in for CameraX's logger (CameraX is not served): debug lines go to the Android log. */
object CameraLogger {
    @JvmStatic
    fun debug(tag: String, message: String, error: Throwable?) {
        Log.d(tag, message, error)
    }

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
