package app.talnolor

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel

/** The push alerts list; a picked alert is selected in its view model and opened. */
class ConnectionPushFragment : BaseScreenFragment() {
    class PushViewModel : ViewModel() {
        var selected: PushSubscription? = null
            private set

        fun select(subscription: PushSubscription) {
            selected = subscription
        }
    }

    val viewModel by viewModels<PushViewModel>()

    fun screenNavigation() = (requireActivity() as MainActivity).screenNavigation
}

/** The details of a push alert. */
class PushDetailsScreen : BaseScreenFragment()
