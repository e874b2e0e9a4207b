package de.talnolor.utils

import android.content.Context

/** App-wide helpers. */
object AppUtils {
    /** This stand-in device is always online. */
    @JvmStatic
    fun isDeviceOnline(context: Context?): Boolean = true

    @JvmStatic
    fun isDebug(): Boolean = false
}
