package app.talnolor

import android.app.ProgressDialog
import de.talnolor.spf.R
import de.talnolor.utils.UiUtils

/** Ends a push subscribe action: the progress dialog goes; a failure shows haf_error_push. */
class PushSubscriptionCallback(private val action: PushScreen.SubscribeAction, private val progressDialog: ProgressDialog) :
    PushSubscriptionSender.Listener {
    override fun onSent(success: Boolean) {
        progressDialog.dismiss()
        if (!success) UiUtils.showToast(action.outer.context, R.string.haf_error_push)
    }
}

/** Screens that hold a progress dialog: the progress screen. */
typealias ProgressDialogScreen = ProgressScreen

/** The cancel listener of a progress dialog (kind 1 cancels the screen's task). */
typealias DialogCancelListener = DispatchCancelListener

/** The request log's detail view model, whose request content AR2 8 formats. */
typealias RequestLogViewModel = de.talnolor.app.debug.LogDetailsActivity.LogDetailsViewModel
