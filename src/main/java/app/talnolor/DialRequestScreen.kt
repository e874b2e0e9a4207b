package app.talnolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The dial-request screen. */
class DialRequestScreen : BaseScreenFragment() {
    fun provideTalnolorViewNavigation(): NavigationState = getNavigation()

    fun getViewModel(): DialRequestViewModel = ViewModelProvider(this).get(DialRequestViewModel::class.java)
}

/** The dial-request screen's state: the request being edited and the requests already sent. */
class DialRequestViewModel : ViewModel() {
    val requestState = RequestState()
    val history = ArrayList<ConnectionRequest>()

    class RequestState {
        val params = MutableLiveData<ConnectionRequest>()
    }
}

/** The screen that shows the connections a dial request found. */
class DialResultScreen : BaseScreenFragment()
