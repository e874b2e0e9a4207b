package de.talnolor.utils.material

import android.util.TypedValue
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Helpers for the material pull-to-refresh layout. */
object SwipeRefreshLayoutUtils {
    /** Colours the refresh indicator with the theme's accent colour. */
    @JvmStatic
    fun setSwipeRefreshColors(layout: SwipeRefreshLayout) {
        val value = TypedValue()
        if (layout.context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)) {
            layout.setColorSchemeColors(value.data)
        }
    }
}

/** Colours the refresh indicator with the theme's accent colour. */
fun SwipeRefreshLayout.setSwipeRefreshColors() = SwipeRefreshLayoutUtils.setSwipeRefreshColors(this)
