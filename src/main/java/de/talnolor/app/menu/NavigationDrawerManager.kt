package de.talnolor.app.menu

import android.view.Menu
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import de.talnolor.app.menu.navigationactions.NavigationAction

/**
 * The navigation drawer: lists the offered navigation actions and opens the picked one. Enabled, it
 * opens from the toolbar's drawer button; otherwise it is locked closed, unless it may still open by
 * swipe. A drawer that the configuration disables stays locked and the toolbar shows an up arrow.
 */
class NavigationDrawerManager(private val disabled: Boolean) {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var toggle: ActionBarDrawerToggle
    private var enabled = !disabled
    private var swipeWhenDisabled = false

    /** Binds the manager to the activity's drawer views and fills the drawer with [actions]. */
    fun attach(
        drawerLayout: DrawerLayout,
        navigationView: NavigationView,
        toggle: ActionBarDrawerToggle,
        actions: List<NavigationAction>,
        onAction: (NavigationAction) -> Unit,
    ) {
        this.drawerLayout = drawerLayout
        this.toggle = toggle
        actions.forEachIndexed { index, action ->
            navigationView.menu.add(Menu.NONE, index, index, action.title).setOnMenuItemClickListener {
                closeDrawer()
                onAction(action)
                true
            }
        }
        drawerLayout.addDrawerListener(toggle)
        setDrawerEnabled(enabled)
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START, false)
    }

    fun openDrawer() {
        if (enabled) drawerLayout.openDrawer(GravityCompat.START, false)
    }

    fun isDrawerDisabled(): Boolean = disabled

    fun setDrawerEnabled(enabled: Boolean) {
        this.enabled = enabled
        toggle.isDrawerIndicatorEnabled = enabled
        updateLock()
    }

    fun setSwipeWhenDisabled(swipe: Boolean) {
        swipeWhenDisabled = swipe
        updateLock()
    }

    private fun updateLock() {
        drawerLayout.setDrawerLockMode(
            if (enabled || swipeWhenDisabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
    }
}
