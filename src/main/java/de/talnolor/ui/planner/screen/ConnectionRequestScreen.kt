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

    val requestActions by lazy { app.talnolor.RequestActions(requireContext(), app.talnolor.RequestOptionsScreen.plannerRequestModel(requireActivity())) }
    val plannerConfiguration = app.talnolor.PlannerConfiguration()
    var initialSearchStarted = false

    /** Shows the start mode: a search button only when the planner does not search by itself. */
    fun updateViews() {
        view?.findViewById<android.view.View>(de.talnolor.spf.R.id.button_search)?.visibility =
            if (requestActions.startMode == de.talnolor.app.MainConfig.RequestStartMode.MANUAL_ONLY) android.view.View.VISIBLE else android.view.View.GONE
    }

    val requestView = RequestView()

    /** The request that the screen edits. */
    val requestViewModel: ConnectionRequestViewModel by lazy { ViewModelProvider(this).get(ConnectionRequestViewModel::class.java) }

    /** The screen that holds this one, if it is shown inside another. */
    var parentScreen: BaseScreenFragment? = null

    /** Starts the screen's request: its request view's listener searches. */
    inner class Controller {
        fun start() {
            requestView.requestListener?.onRequest()
        }
    }

    val controller = Controller()

    /** The map beside the request, with its view model. */
    class MapComponent(val viewModel: Any)

    var mapComponent: MapComponent? = null

    /** The panel over the request (such as a location's results) with its [content] while open. */
    class OverlayPanel {
        var content: android.view.View? = null

        fun close() {
            content = null
        }
    }

    var overlayPanel: OverlayPanel? = null

    /** The navigation action in whose back stack the screen shows. */
    @JvmField
    var stack: de.talnolor.app.menu.navigationactions.NavigationAction? = null

    fun getStack() = stack
}
