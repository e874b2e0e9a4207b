/*
 * The log test fixes the default time zone to UTC while BindingObserver with selector 1 fills a
 * LogTreeView, then reads the rows back. The toggle test drives ObserverDispatcher with selector
 * 18 over a ToggleBinding through a sequence of true, false and null values and records every
 * callback made.
 */
package app.talnolor

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** Rules of the merged observers: the log tree's days, a toggled item's callbacks. */
@RunWith(RobolectricTestRunner::class)
class ObserverRulesTest {
    @Test
    fun logLinesAreSortedAndGroupedByDayWithOnlyTheFirstDayExpanded() {
        val zone = TimeZone.getDefault()
        // UTC makes times one second past a day boundary print as 00:00:01.000; the finally block
        // restores the previous zone even if onChanged throws.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val view = LogTreeView(RuntimeEnvironment.getApplication())
        val day = 86_400_000L
        try {
            // Each line starts with epoch milliseconds and is given out of order. day+1000 prints
            // as 00:00:01.000 "first", day+2000 as 00:00:02.000 "second", and 2*day falls on the
            // next day.
            BindingObserver(view, 1).onChanged(arrayOf("${day + 2000} second", "${2 * day} next day", "${day + 1000} first"))
        } finally {
            TimeZone.setDefault(zone)
        }
        val rows = (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() }
        // Four rows: a heading for the first day, its two lines sorted by time, then a heading for
        // the next day whose line stays hidden because that day is collapsed.
        assertEquals(4, rows.size)
        assertEquals(listOf("00:00:01.000 first", "00:00:02.000 second"), rows.subList(1, 3))
        assertEquals(false, rows[3].contains("next day"))
    }

    @Test
    fun aToggledItemIsAddedAndEnabledOnceAndDisabledWhenOff() {
        val calls = ArrayList<String>()
        // The three lambdas are called back with the item on enable, on disable and on add, in
        // that order of parameters.
        val binding = ToggleBinding("x", { calls += "enabled $it" }, { calls += "disabled $it" }, { calls += "added $it" })
        val observer = ObserverDispatcher(binding, 18)
        observer.onChanged(true)
        observer.onChanged(true)
        observer.onChanged(false)
        observer.onChanged(true)
        observer.onChanged(null)
        // true adds and enables; a repeated true does nothing; false disables; true again adds and
        // enables once more; null disables as false does.
        assertEquals(listOf("added [x]", "enabled x", "disabled x", "added [x]", "enabled x", "disabled x"), calls)
    }
}
