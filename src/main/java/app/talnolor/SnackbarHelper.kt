package app.talnolor

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows short notes at the bottom of the screen. */
object SnackbarHelper {
    @JvmStatic
    fun show(view: View, text: CharSequence) = Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
}
