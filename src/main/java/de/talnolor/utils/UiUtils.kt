package de.talnolor.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Small helpers for messages on screen. */
object UiUtils {
    /** Shows [text] as a toast; [duration] is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). Nothing without a context. */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        if (context != null) Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showToast(context: Context?, @StringRes text: Int) = showToast(context, context?.getString(text))
}
