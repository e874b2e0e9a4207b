package app.talnolor

import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** The push alerts list; a picked alert is selected in its view model and opened. */
class ConnectionPushFragment : BaseScreenFragment() {
    val viewModel by viewModels<PushViewModel>()

    /** The pull-to-refresh of the list, while it has a view. */
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    fun screenNavigation() = (requireActivity() as MainActivity).screenNavigation

    /** Runs the screen's deferred work on the main thread. */
    val handler = android.os.Handler(android.os.Looper.getMainLooper())

    companion object {
        /** The name under which push events of this screen are tracked. */
        const val PUSH_TRACKING_ID = "push"
    }
}

/** The details of a push alert. */
class PushDetailsScreen : BaseScreenFragment()
