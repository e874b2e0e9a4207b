package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A swipe-refresh layout that holds back a refresh state ([bufferedRefreshing]) until it is applied. */
class BufferedSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {
    var bufferedRefreshing = false
}
