package de.talnolor.app

import android.content.Context
import de.talnolor.utils.AppUtils

/** Settings the user changes in the app, kept on the device. */
class AppSettings private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

    /** Whether the connection group [id] is open; null when never set. */
    fun getGroupExpanded(id: String): Boolean? = if (preferences.contains("group.$id")) preferences.getBoolean("group.$id", false) else null

    companion object {
        @JvmStatic
        fun getInstance() = AppSettings(AppUtils.appContext)
    }
}
