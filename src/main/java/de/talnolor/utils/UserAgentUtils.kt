package de.talnolor.utils

import android.content.Context
import android.os.Build

/** The User-Agent the app sends. */
object UserAgentUtils {
    @JvmStatic
    fun getUserAgent(context: Context): String = "${context.packageName} (Linux; Android ${Build.VERSION.RELEASE})"
}
