package de.talnolor.utils

import android.view.View

/** Small helpers for views. */
object ViewUtils {
    /** Shows [view] or hides it (GONE); a missing view is left alone. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/** [ViewUtils.setVisible] as an extension. */
fun View?.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)
