package app.talnolor

import androidx.fragment.app.FragmentActivity

/** Runs a connection [request]: its search, with the results shown. */
class ConnectionRequestHandler(private val request: ConnectionRequest) {
    /** Told when the user acts on a request. */
    fun interface Listener {
        fun onAction(request: ConnectionRequest)
    }

    /** Searches the request from [activity]'s [navigation]; [options] replace the request's own where given. */
    fun execute(activity: FragmentActivity, navigation: NavigationState, options: ConnectionRequest?) {
        SearchLauncher.Builder().apply {
            this.options = options ?: request
            settings.setActive(true)
        }.launch(navigation)
    }
}

/** The parts of the connection request screen that run its actions. */
object RequestScreen {
    /** Runs the request actions of [owner]. */
    class ActionHandler(val owner: BaseScreenFragment)

    /** Builds the request screen in the back stack of the navigation's current action. */
    class Builder {
        fun build(navigation: NavigationState): de.talnolor.ui.planner.screen.ConnectionRequestScreen =
            de.talnolor.ui.planner.screen.ConnectionRequestScreen().apply { stack = navigation.currentAction }
    }
}
