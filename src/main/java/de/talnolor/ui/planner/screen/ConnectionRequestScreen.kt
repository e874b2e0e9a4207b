package de.talnolor.ui.planner.screen

import androidx.lifecycle.ViewModelProvider
import app.talnolor.BaseScreenFragment
import app.talnolor.ConnectionRequestViewModel
import app.talnolor.RequestListener

/** The connection request screen with its request view. */
class ConnectionRequestScreen : BaseScreenFragment() {
    class RequestView {
        var requestListener: RequestListener? = null
    }

    val requestView = RequestView()

    /** The request that the screen edits. */
    val requestViewModel: ConnectionRequestViewModel by lazy { ViewModelProvider(this).get(ConnectionRequestViewModel::class.java) }

    /** The screen that holds this one, if it is shown inside another. */
    var parentScreen: BaseScreenFragment? = null
}
