package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** What a list shows while it has no entries: its own child views, or in progress mode a progress indicator. */
class EmptyAdapterView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context).also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setProgressMode(progressMode: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if ((child === progress) == progressMode) VISIBLE else GONE
        }
    }
}
