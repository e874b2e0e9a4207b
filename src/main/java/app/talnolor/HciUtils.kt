package app.talnolor

import android.app.Activity
import android.view.View
import de.talnolor.spf.R

/** Helpers for the activity's shared UI. */
object HciUtils {
    /**
     * Lets the navigation banner show on the current screen or not. The banner shows only while a
     * navigation session runs; without one it stays hidden either way.
     */
    @JvmStatic
    fun setNavigationBannerActivated(activity: Activity, activated: Boolean) {
        activity.findViewById<View>(R.id.navigation_banner)?.isActivated = activated
    }
}
