package de.talnolor.utils

import android.view.View
import android.widget.TextView

/** Small helpers for views. */
object ViewUtils {
    /** Shows [view] or hides it (GONE); a missing view is left alone. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows [text] in [view], or hides the view (GONE) when the text is empty. */
    @JvmStatic
    fun setTextAndVisibility(view: TextView?, text: CharSequence?) {
        view?.text = text
        setVisible(view, !text.isNullOrEmpty())
    }

    @JvmStatic
    fun setText(view: TextView?, text: CharSequence?) {
        view?.text = text
    }
}

/** [ViewUtils.setVisible] as an extension. */
fun View?.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)
