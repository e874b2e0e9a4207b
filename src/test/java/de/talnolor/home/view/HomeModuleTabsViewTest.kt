/*
 * Checks that a tabbed home module, once added to the home screen and attached, shows a tab for
 * each definition with its title. It also checks that the first tab's screen becomes a child
 * fragment of the home screen.
 */
package de.talnolor.home.view

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.talnolor.MainActivity
import app.talnolor.NavigationState
import app.talnolor.TabDefinition
import com.google.android.material.tabs.TabLayout
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeModuleTabsViewTest {
    /**
     * A fragment whose view is just its text, so the test can read which tab's screen is shown.
     */
    class TextTab(private val text: String) : Fragment() {
        override fun onCreateView(inflater: android.view.LayoutInflater, container: ViewGroup?, state: android.os.Bundle?) =
            TextView(inflater.context).apply { text = this@TextTab.text }
    }

    @Test
    fun attachedModuleShowsItsTabsAndTheFirstTabsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val home = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)!!
        // An anonymous subclass instance. tabOwner and tabs are set before the view is added and
        // attached, and then the looper is idled so the fragment work runs.
        val module = object : HomeModuleTabsView(activity, null, 0) {}
        module.tabOwner = home
        module.tabs = listOf(TabDefinition("Departures") { TextTab("first tab") }, TabDefinition("Arrivals") { TextTab("second tab") })
        home.requireView().findViewById<ViewGroup>(R.id.home_modules).addView(module)
        // The home fragment's view lifecycle is passed in, so the tab fragments live under that
        // fragment.
        module.attach(activity, home.viewLifecycleOwner)
        shadowOf(Looper.getMainLooper()).idle()

        val strip = module.findViewById<TabLayout>(R.id.tabbed_view_pager_tabs)
        assertEquals(listOf("Departures", "Arrivals"), (0 until strip.tabCount).map { strip.getTabAt(it)!!.text.toString() })
        // Only the first tab's fragment is created, as the only child of the home fragment.
        assertEquals("first tab", (home.childFragmentManager.fragments.single().view as TextView).text.toString())
    }
}
