package app.talnolor

import de.talnolor.utils.ViewUtils

/** Shows the nearby screen's permission message (with its settings button) while position is not allowed, else hides it. */
class PermissionDeniedRunnable(private val fragment: NearbyLocationsFragment, private val denied: Boolean) : Runnable {
    override fun run() {
        ViewUtils.setVisible(fragment.permissionMessageView, denied)
        if (denied) fragment.swipeRefreshLayout?.isRefreshing = false
    }
}
