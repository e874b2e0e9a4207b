/*
 * Shows a long toast with the error's message inside the location-update error text, or nothing
 * once the screen has no context.
 */
package app.talnolor

import android.widget.Toast
import de.talnolor.spf.R

/** Tells the user that a screen's background task failed. */
class PushErrorCallback(private val screen: BaseScreenFragment, @Suppress("UNUSED_PARAMETER") kind: Int) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        val context = screen.context ?: return
        Toast.makeText(context, context.getString(R.string.haf_error_location_update, error.message.orEmpty()), Toast.LENGTH_LONG).show()
    }
}
