/*
 * One fixed, ordered list of actions is filtered by hasScreen on each read of availableActions, so
 * positions in the two lists can differ. For example, TrainSearch has no screen, so TariffSearch
 * is index 3 in actions but index 2 in availableActions.
 */
package de.talnolor.app.menu

import de.talnolor.app.menu.navigationactions.DialRequest
import de.talnolor.app.menu.navigationactions.Events
import de.talnolor.app.menu.navigationactions.EmobilRide
import de.talnolor.app.menu.navigationactions.Home
import de.talnolor.app.menu.navigationactions.LiveMap
import de.talnolor.app.menu.navigationactions.MobilityMap
import de.talnolor.app.menu.navigationactions.NavigationAction
import de.talnolor.app.menu.navigationactions.Nearby
import de.talnolor.app.menu.navigationactions.OnTime
import de.talnolor.app.menu.navigationactions.Push
import de.talnolor.app.menu.navigationactions.TariffSearch
import de.talnolor.app.menu.navigationactions.TaxiBookings
import de.talnolor.app.menu.navigationactions.TrainSearch

/** The app's navigation actions in menu order; those with a screen are offered in the drawer. */
object NavigationActionProvider {
    @JvmStatic
    val actions: List<NavigationAction> = listOf(Home, Nearby, TrainSearch, TariffSearch, TaxiBookings, EmobilRide, LiveMap, MobilityMap, Events, OnTime, Push, DialRequest)

    /**
     * The getter builds a new filtered list on each access.
     */
    @JvmStatic
    val availableActions: List<NavigationAction> get() = actions.filter { it.hasScreen }

    /**
     * A null or unknown tag gives null, and the match runs over all actions, including those
     * without a screen.
     */
    @JvmStatic
    fun getAction(tag: String?): NavigationAction? = actions.firstOrNull { it.tag == tag }
}
