package app.talnolor

import android.content.Context
import androidx.appcompat.app.AlertDialog
import de.talnolor.spf.R

/** Explains why the location search asks for the device position before the system asks. */
class LocationPermissionRationale(private val context: Context) {
    fun show(onContinue: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(R.string.haf_permission_location_rationale)
            .setPositiveButton(android.R.string.ok) { _, _ -> onContinue() }
            .show()
    }
}
