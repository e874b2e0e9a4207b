package de.talnolor.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** Small helpers for views. */
object ViewUtils {
    /** Shows [view] or hides it (GONE); a missing view is left alone. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    /** Shows [drawable] in [view], hiding the view when there is none. */
    @JvmStatic
    fun setImageDrawable(view: ImageView?, drawable: Drawable?) {
        view?.setImageDrawable(drawable)
        setVisible(view, drawable != null)
    }

    @JvmStatic
    fun generateViewId(): Int = View.generateViewId()

    @JvmStatic
    fun setText(view: TextView?, text: CharSequence?) {
        view?.text = text
    }

    /** Sets [text] and shows the view only when the text is not empty. */
    @JvmStatic
    fun setTextAndVisibility(view: TextView?, text: CharSequence?) {
        setText(view, text)
        setVisible(view, !text.isNullOrEmpty())
    }

    @JvmStatic
    fun setEnabled(view: View?, enabled: Boolean) {
        view?.isEnabled = enabled
    }

    /** Removes every child of [container] whose tag equals [tag]. */
    @JvmStatic
    fun removeAllViewsWithTag(container: ViewGroup, tag: Any?) {
        for (i in container.childCount - 1 downTo 0) {
            if (container.getChildAt(i).tag == tag) container.removeViewAt(i)
        }
    }
}

/** [ViewUtils.setVisible] as an extension. */
fun View?.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun setText(view: TextView?, text: CharSequence?) = ViewUtils.setText(view, text)

