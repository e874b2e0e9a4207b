package app.talnolor

import android.app.Activity
import android.view.View
import de.talnolor.hci.model.HCIResult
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

    /** The error of a result whose overall or service error code [err] is not OK; null when both are OK. */
    @JvmStatic
    fun toServiceErrorResult(result: HCIResult, err: String?): ConnectionError? {
        val code = result.err?.takeIf { it != "OK" } ?: err?.takeIf { it != "OK" } ?: return null
        return ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, code)
    }
}
