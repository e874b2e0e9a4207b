package de.talnolor.tracking

import android.app.Activity
import android.util.Log

/** Usage tracking of screens. No tracking server is configured here, so a view is only logged. */
object Webbug {
    @JvmStatic
    fun trackScreen(activity: Activity?, name: String) {
        Log.d("Webbug", "screen $name (${activity?.javaClass?.simpleName})")
    }
}
