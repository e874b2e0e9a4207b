package de.talnolor.ui.planner.screen

import app.talnolor.BaseScreenFragment
import app.talnolor.RequestListener

/** The connection request screen with its request view. */
class ConnectionRequestScreen : BaseScreenFragment() {
    class RequestView {
        var requestListener: RequestListener? = null
    }

    val requestView = RequestView()
}
