package de.talnolor.ui.bottomnavigation

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/** A tab of the bottom bar; its [tabView]'s tag names the tab. */
class BottomNavigationTab(context: Context) : FrameLayout(context) {
    val tabView = TextView(context).also { addView(it) }
}

/** A bar of [BottomNavigationTab]s; one is selected at a time and [listener] hears of a selection. */
class BottomNavigationBar(context: Context) : LinearLayout(context) {
    fun interface OnTabSelectedListener {
        fun onTabSelected(tag: Any?)
    }

    var listener: OnTabSelectedListener? = null
    var selectedTag: Any? = null
        private set

    /** Marks the tab tagged [tag]; with [notify] the listener is told. [animate] has no animation here. */
    fun selectTab(tag: Any?, notify: Boolean, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        selectedTag = tag
        for (i in 0 until childCount) {
            (getChildAt(i) as? BottomNavigationTab)?.let { it.isSelected = it.tabView.tag == tag }
        }
        if (notify) listener?.onTabSelected(tag)
    }
}
