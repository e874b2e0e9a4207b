/*
 * Title changes are collected by tag and written to the bar only when applyPendingChanges runs. A
 * tag is matched to a bar item by its index in actions, so the bar's items must follow the same
 * order.
 */
package de.talnolor.app.menu

import app.talnolor.NavigationActivity
import app.talnolor.NavigationMenuHost
import app.talnolor.NavigationMenuProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.talnolor.app.menu.navigationactions.NavigationAction

/** The bottom bar's menu: entry titles changed by tag are set on the bar when applied. */
class TalnolorBottomNavigationProvider(private val bar: BottomNavigationView, private val actions: List<NavigationAction>) : NavigationMenuProvider() {
    /**
     * A second title for the same tag replaces the first, and insertion order is kept.
     */
    private val pendingTitles = LinkedHashMap<String, String>()

    fun modifyEntry(host: NavigationMenuHost, tag: String, title: String) {
        pendingTitles[tag] = title
    }

    override fun applyPendingChanges() {
        for ((tag, title) in pendingTitles) {
            val index = actions.indexOfFirst { it.tag == tag }
            // Tags that are not in actions, or whose index is past the bar's size, are dropped,
            // since the map is cleared anyway.
            if (index >= 0 && index < bar.menu.size()) bar.menu.getItem(index).title = title
        }
        pendingTitles.clear()
    }

    override fun onItemSelected(activity: NavigationActivity, tag: String?) {
        val index = actions.indexOfFirst { it.tag == tag }
        // An unknown or null tag leaves the checked item unchanged.
        if (index >= 0 && index < bar.menu.size()) bar.menu.getItem(index).isChecked = true
    }
}
