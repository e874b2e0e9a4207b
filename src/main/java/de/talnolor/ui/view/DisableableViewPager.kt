package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The planner's view pager. */
class DisableableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /** Shows page [item], whether or not the user may page. */
    fun setCurrentItemIgnoreDisabled(item: Int) {
        currentItem = item
    }
}
