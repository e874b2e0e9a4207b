/*
 * Checks that SelectionObserverDispatcher moves a pager to a selected tab index only when the
 * adapter has that tab. The planner fragment, the two-tab adapter and the pager are built by hand
 * around a pushed PlannerFragment.
 */
package app.talnolor

import androidx.fragment.app.Fragment
import de.talnolor.ui.view.DisableableViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** SelectionObserverDispatcher case 1: the planner's tab switch. */
@RunWith(RobolectricTestRunner::class)
class SelectionObserverDispatcherTest {
    @Test
    fun plannerSwitchesToATabItHasAndIgnoresOthers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val planner = PlannerFragment()
        activity.screenNavigation.push(planner)
        // Two tabs, so only indices 0 and 1 exist.
        val adapter = PlannerPagerAdapter(planner.childFragmentManager, List(2) { TabDefinition("tab $it") { Fragment() } })
        val pager = DisableableViewPager(activity, null).also { it.adapter = adapter }
        val observer = SelectionObserverDispatcher(planner, adapter, pager, 1)

        observer.onChanged(1)
        assertEquals(1, pager.currentItem)
        // 2 is past the last tab, -1 is negative and null carries no index; none of them moves the
        // pager off tab 1.
        observer.onChanged(2)
        observer.onChanged(-1)
        observer.onChanged(null)
        assertEquals(1, pager.currentItem)
    }
}
