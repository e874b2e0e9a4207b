package app.talnolor

import android.app.ProgressDialog
import androidx.appcompat.app.AlertDialog

/** A screen that shows a progress dialog while it works and then a message. */
open class MessageScreen : BaseScreenFragment() {
    lateinit var progressDialog: ProgressDialog

    /** The message the screen shows. */
    class MessageState {
        var text: CharSequence = ""
    }

    val messageState = MessageState()

    /** The key under which the screen answers once its message is confirmed, or null. */
    var resultKey: String? = null

    fun screenNavigation(): NavigationState = getNavigation()

    companion object {
        @JvmStatic
        fun showMessage(screen: MessageScreen, message: CharSequence) {
            AlertDialog.Builder(screen.requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
        }
    }
}

/** A part of a message screen. */
class MessageFragment(val screen: MessageScreen)
