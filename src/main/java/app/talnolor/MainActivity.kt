/*
 * Sets up the main screen's toolbar, an optional navigation drawer and a bottom bar that share one
 * list of navigation actions, and routes screen changes and Back through the screen navigation.
 * The screen navigation is created in onCreate before the drawer, the bottom bar and the
 * listeners, since all of them call it. Its listeners keep the window title current after each
 * navigation. Only a fresh start navigates to Home and starts the connection widget configuration.
 */
package app.talnolor

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.NavigationActionProvider
import de.talnolor.app.menu.NavigationDrawerManager
import de.talnolor.app.menu.navigationactions.Home
import de.talnolor.app.menu.navigationactions.LiveMap
import de.talnolor.app.menu.navigationactions.MobilityMap
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/**
 * The app's start: toolbar, navigation drawer, bottom bar and the stage containers in which the
 * screen navigation shows the screens, beginning with the home screen.
 */
class MainActivity : ScreenActivity(), DrawerActivity {
    /**
     * Null until onCreate finds the content view.
     */
    var contentContainer: View? = null
        private set
    /**
     * Built while the activity is constructed, before onCreate; null when the NAVIGATION_DRAWER
     * setting is false, and onCreate then skips the drawer setup.
     */
    val navigationDrawerManager: NavigationDrawerManager? =
        if (hasNavigationDrawer()) NavigationDrawerManager(MainConfig.instance.getBoolean("NAVIGATION_DRAWER_DISABLED", false)) else null
    var bottomNavigationView: BottomNavigationView? = null
        private set

    /**
     * Whatever fragment sits in the overlay container, or null when there is none.
     */
    val overlayFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.overlay)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.haf_activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        contentContainer = findViewById(R.id.content)
        // This layout has the main stage only; a tablet layout would add the details stage beside it.
        screenNavigation = ScreenNavigation(supportFragmentManager, mapOf(NavigationState.Stage.MAIN to R.id.content))

        // Both the drawer and the bottom bar use this list; a bottom bar item's id is its index in
        // it.
        val actions = NavigationActionProvider.availableActions
        if (navigationDrawerManager != null) {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
            val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.haf_drawer_open, R.string.haf_drawer_close)
            // Toolbar navigation clicks the toggle does not handle go to the back dispatcher, like
            // a Back press.
            toggle.setToolbarNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
            navigationDrawerManager.attach(drawerLayout, findViewById(R.id.navigation_view)!!, toggle, actions, screenNavigation::navigate)
            toggle.syncState()
        }
        // Only the first maxItemCount actions get an item: with 7 actions and a limit of 5,
        // actions 0 to 4 get ids 0 to 4, and the rest are reachable only through the drawer.
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.also { bar ->
            actions.take(bar.maxItemCount).forEachIndexed { index, action ->
                bar.menu.add(Menu.NONE, index, index, action.title).setIcon(R.drawable.haf_nav_item)
            }
            bar.setOnItemSelectedListener { item ->
                val action = actions[item.itemId]
                // Reselecting the current action does not navigate again; returning true lets the
                // bar mark the item.
                if (action !== screenNavigation.currentAction) screenNavigation.navigate(action)
                true
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // goBack is false when the screen navigation has nothing left to go back to, so
                // the activity closes.
                if (!screenNavigation.goBack()) finish()
            }
        })
        screenNavigation.addNavigationListener(NavigationUiUpdater(this))
        screenNavigation.addNavigationListener(::updateTitle)
        if (savedInstanceState == null) screenNavigation.navigate(Home)
        if (savedInstanceState == null) ConnectionWidgetConfiguration.start(this)
    }

    fun hasNavigationDrawer(): Boolean = MainConfig.instance.getBoolean("NAVIGATION_DRAWER", true)

    fun hasBottomNavigation(): Boolean = MainConfig.instance.getBoolean("BOTTOM_NAVIGATION", false)

    fun getAppBar(): ActionBar? = supportActionBar

    override fun getDrawerController(): DrawerController? = supportActionBar?.let(::DrawerController)

    /** Shows the title of the shown screen, else that of the current navigation action. */
    private fun updateTitle() {
        // MAIN is checked first, so a details screen's title shows only when the main stage is
        // empty.
        val screen = screenNavigation.getScreen(NavigationState.Stage.MAIN) ?: screenNavigation.getScreen(NavigationState.Stage.DETAILS)
        (screen?.title ?: screenNavigation.currentAction?.let { getString(it.title) })?.let { title = it }
    }

    /** Marks the bottom bar's entry of the current navigation action. */
    fun updateBottomNavigation() {
        // Gives -1 for a null or unlisted action; findItem(-1) finds no item, so no entry gets
        // checked.
        val index = NavigationActionProvider.availableActions.indexOf(screenNavigation.currentAction)
        bottomNavigationView?.menu?.findItem(index)?.isChecked = true
    }

    /** Shows the overlay over the map screens that it belongs to, and hides it elsewhere. */
    fun updateOverlay() {
        val action = screenNavigation.currentAction
        // The actions are compared by identity, and both the fragment and one of the two map
        // actions are needed for the overlay to show.
        ViewUtils.setVisible(findViewById(R.id.overlay), overlayFragment != null && (action === MobilityMap || action === LiveMap))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button first goes back within the screen navigation; only when that fails does
        // the default handling run.
        if (item.itemId == android.R.id.home && screenNavigation.goBack()) return true
        return super.onOptionsItemSelected(item)
    }
}
