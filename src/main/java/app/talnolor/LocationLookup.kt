package app.talnolor

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import de.talnolor.data.Location

/** A request for the device's location from [activity]; the result goes to [listener] with [requestCode]. */
class LocationLookup(val activity: Activity, val listener: Listener, val requestCode: Int) {
    fun interface Listener {
        fun onResult(location: Location?, requestCode: Int)
    }
}

/** The dialogs that say the device cannot tell its location. */
class LocationServiceDialogs {
    fun showLocationServiceErrorDialog(activity: Activity?) {
        activity ?: return
        AlertDialog.Builder(activity)
            .setMessage(de.talnolor.common.R.string.haf_gps_not_found)
            .setPositiveButton(de.talnolor.common.R.string.haf_ok, null)
            .show()
    }

    companion object {
        @JvmField
        val instance = LocationServiceDialogs()
    }
}
