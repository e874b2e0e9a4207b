package app.talnolor

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** A yes/no dialog with a message; its listener is told whether the user confirmed. */
class ConfirmationDialog(context: Context, listener: Listener, @StringRes message: Int, which: Int) {
    fun interface Listener {
        fun onRefreshRequested(confirmed: Boolean, which: Int)
    }

    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> listener.onRefreshRequested(true, which) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onRefreshRequested(false, which) }
        .create()
}
