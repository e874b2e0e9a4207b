package app.talnolor

/** Shows or hides the refresh indicator of the nearby screen. */
class RefreshStateRunnable(val target: Any, val refreshing: Boolean, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (target as NearbyLocationsFragment).swipeRefreshLayout?.isRefreshing = refreshing
        }
    }
}
