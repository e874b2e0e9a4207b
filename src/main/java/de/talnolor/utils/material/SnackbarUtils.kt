package de.talnolor.utils.material

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** Snackbars of the app's screens. */
object SnackbarUtils {
    /** A snackbar over [view], or null without a view. */
    @JvmStatic
    fun createSnackbar(view: View?, @StringRes text: Int, duration: Int): Snackbar? =
        view?.let { Snackbar.make(it, text, duration) }
}
