package de.talnolor.ui.planner.screen

import app.talnolor.BaseScreenFragment
import app.talnolor.RequestListener

/** The connection request screen with its request view. */
class ConnectionRequestScreen : BaseScreenFragment() {
    class RequestView {
        var requestListener: RequestListener? = null
    }

    val requestView = RequestView()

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
}
