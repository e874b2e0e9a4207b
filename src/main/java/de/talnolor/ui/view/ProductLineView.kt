package de.talnolor.ui.view

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A line of a connection's products with its partial search: the search again of the connection
 * from this section on, earlier or later by one of the [PartialSearchState.times] (minutes).
 */
class ProductLineView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** The times the partial search offers, the one picked, and which directions it can search. */
    class PartialSearchState(val times: IntArray, var earlierAvailable: Boolean = true, var laterAvailable: Boolean = true) {
        var selectedIndex = DEFAULT_TIME_INDEX
        val maxIndex: Int get() = times.size - 1
        val displayValues: Array<String> get() = Array(times.size) { "${times[it]} min" }

        fun isAvailable(earlier: Boolean): Boolean = if (earlier) earlierAvailable else laterAvailable
    }

    /** Runs a partial search [backward] (earlier) or forward by [minutes]. */
    fun interface RefreshController {
        fun performRefresh(backward: Boolean, minutes: Int)
    }

    var searchState = PartialSearchState(intArrayOf(15, 30, 60, 120))
    var refreshListener: RefreshController? = null

    /** The product's information shown over the host screen while it shows. */
    var infoFragment: Fragment? = null

    /** The activity that shows this view. */
    fun getHostActivity(): FragmentActivity =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<FragmentActivity>().first()

    /** The attributes of the line's journey. */
    val properties = ArrayList<app.talnolor.ListedProperty<app.talnolor.JourneyAttribute>>()

    companion object {
        const val DEFAULT_TIME_INDEX = 0
    }
}
