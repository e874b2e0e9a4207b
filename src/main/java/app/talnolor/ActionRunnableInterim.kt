package app.talnolor

import androidx.fragment.app.Fragment
import de.talnolor.positioning.ILocationServiceListener
import de.talnolor.spf.R
import de.talnolor.utils.AppUtils

/**
 * INTERIM, delete when ActionRunnable.kt leaves tools/pending.txt: the nearby-error case (else branch)
 * of ActionRunnable, copied unchanged so that NearbyLocationsFragment builds while ActionRunnable.kt
 * waits for ScreenNavigation.navigate(screen, action, flags), MainConfig.isPushEnabled/isSaveEnabled
 * and TalnolorUtils.checkState/scopeNameOf.
 */
class ActionRunnable(val target: Any?, val argument: Any?, val action: Int) : Runnable {
    override fun run() {
        val listener = target as NearbyLocationsFragment.NearbyLocationListener
        val errorType = argument as ILocationServiceListener.ErrorType
        when (errorType) {
            ILocationServiceListener.ErrorType.ERR_NO_PROVIDER -> {
                val fragment: Fragment = listener.outer
                val message = fragment.requireContext().getString(R.string.haf_gps_not_found)
                AppUtils.runOnUiThread(ShowToastRunnable(fragment, message, 20))
            }
            ILocationServiceListener.ErrorType.PERMISSION_DENIED -> {
                AppUtils.runOnUiThread(PermissionDeniedRunnable(listener.outer, true))
            }
            else -> {
                val fragment: Fragment = listener.outer
                val message = fragment.requireContext().getString(R.string.haf_nearby_locations_missing_permission)
                AppUtils.runOnUiThread(ShowToastRunnable(fragment, message, 20))
            }
        }
    }
}
