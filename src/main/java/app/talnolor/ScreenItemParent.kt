package app.talnolor

import android.content.Context
import de.talnolor.utils.AppUtils

/** Gives the settings stores of the screens by name. */
object ScreenItemParent {
    @JvmStatic
    fun getSettingsStore(name: String): SettingsStore =
        SettingsStore(AppUtils.appContext.getSharedPreferences("store_$name", Context.MODE_PRIVATE))
}
