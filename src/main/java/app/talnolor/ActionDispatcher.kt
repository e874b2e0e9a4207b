package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter
import de.talnolor.reviews.view.SmartReviewView

/** Answers of confirmation dialogs, of futures and of the smart review; [kind] picks the case. */
class ActionDispatcher(val target: Any, val kind: Int) : ConfirmationDialog.Listener, CallbackToFutureAdapter.Resolver<Any?>,
    SmartReviewView.StateChangedListener {
    override fun onRefreshRequested(confirmed: Boolean, which: Int) {
        when (kind) {
            // 16: the confirmed removal of a ticket.
            16 -> if (confirmed) (target as TicketWebScreen.TicketViewHolder).delete()
        }
    }

    /** 0: the future of a camera's release, completed once the camera is released. */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val camera = target as CameraController
        TalnolorUtils.checkState(camera.releaseNotifier == null, "Camera can only be released once")
        camera.releaseNotifier = completer
        return "Release[camera=$camera]"
    }

    /** 3: the answer to the smart review goes to the tracking manager. */
    override fun onStateChanged(state: SmartReviewView.State) {
        (target as TrackingManager).onSmartReviewState(state)
    }
}
