/*
 * Checks the navigation chrome of MainActivity: the home screen with its toolbar title, drawer and
 * bottom bar on start. It also checks how the toolbar, bottom bar and drawer lock follow the
 * pushed screen's flags and come back on back press. FullScreen is a test screen that turns all
 * three off. A second back press on the root screen finishes the activity.
 */
package app.talnolor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import de.talnolor.app.menu.navigationactions.Home
import de.talnolor.home.HomeScreen
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsHomeScreenUnderToolbarWithDrawerEntries() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // screenNavigation holds the screen stack and the current drawer action.
        val navigation = activity.screenNavigation
        assertTrue(navigation.getScreen(NavigationState.Stage.MAIN) is HomeScreen)
        assertEquals(Home, navigation.currentAction)
        assertEquals("Home", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val drawer = activity.findViewById<NavigationView>(R.id.navigation_view)
        assertEquals("Home", drawer.menu.getItem(0).title)
        // Every bottom bar entry shows its title, not only the selected one.
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Only views that are actually shown count, so a label hidden in an unselected item would
        // be missing from the result.
        fun shownTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            else -> (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shownTexts(group.getChildAt(it)) } }.orEmpty()
        }
        // The shown labels must match all menu titles, in menu order.
        assertEquals((0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() }, shownTexts(bar))
    }

    @Test
    fun navigationUiFollowsPushedScreenAndBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val bottomBar = activity.findViewById<View>(R.id.bottom_navigation)
        // On start, the drawer can be opened from the start edge and the bottom bar is visible.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(android.view.Gravity.START))
        assertEquals(View.VISIBLE, bottomBar.visibility)

        // Pushing FullScreen gives a back stack of two. The title stays Home, the toolbar and
        // bottom bar go, and the drawer is locked closed.
        activity.screenNavigation.push(FullScreen())
        assertEquals(2, activity.screenNavigation.getBackStackSize())
        assertEquals("Home", activity.title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(View.GONE, bottomBar.visibility)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(android.view.Gravity.START))

        // Back pops FullScreen and restores the toolbar, the bottom bar and the unlocked drawer.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) is HomeScreen)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(View.VISIBLE, bottomBar.visibility)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(android.view.Gravity.START))
        // Back on the only remaining screen finishes the activity. goBack then has nothing to pop
        // and returns false.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(activity.screenNavigation.goBack())
    }

    /** A screen that hides the app bar and supports neither drawer nor bottom bar. */
    class FullScreen : BaseScreenFragment() {
        override fun supportsNavigationDrawer() = false
        override fun supportsBottomNavigation() = false
        override fun hidesAppBarOnShow() = true
    }
}
