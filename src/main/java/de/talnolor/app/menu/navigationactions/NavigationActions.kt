/*
 * Each entry is a singleton with a tag, a title resource and an optional screen factory.
 * TrainSearch and OnTime get no factory, so their hasScreen is false and availableActions leaves
 * them out.
 */
package de.talnolor.app.menu.navigationactions

import android.os.Bundle
import androidx.annotation.StringRes
import app.talnolor.BaseScreenFragment
import app.talnolor.DialRequestScreen
import app.talnolor.EventScreen
import app.talnolor.EmobilRideFragment
import app.talnolor.NearbyLocationsFragment
import app.talnolor.PushAlertsScreen
import app.talnolor.TariffSearchFragment
import app.talnolor.XbookBookingFragment
import de.talnolor.home.HomeScreen
import de.talnolor.map.screen.MapScreen
import de.talnolor.spf.R
import de.talnolor.utils.AppUtils

/**
 * An entry of the app's navigation (drawer and bottom bar): its tag, its title, and the screen it opens.
 * An action whose screen is not part of the app has no screen and is not offered.
 */
abstract class NavigationAction(
    val tag: String,
    @StringRes val title: Int,
    private val screen: (() -> BaseScreenFragment)? = null,
) {
    val hasScreen: Boolean get() = screen != null

    /**
     * This throws when the action has no factory, so check hasScreen first. Each call runs the
     * factory again and returns a new fragment.
     */
    fun createScreen(): BaseScreenFragment = screen!!.invoke()
}

object Home : NavigationAction("home", R.string.haf_nav_title_home, ::HomeScreen)
/**
 * LiveMap and MobilityMap build the same MapScreen, told apart only by the string that
 * createBundle receives.
 */
object LiveMap : NavigationAction("livemap", R.string.haf_nav_title_livemap, { MapScreen().apply { arguments = MapScreen.createBundle("livemap") } })
object MobilityMap : NavigationAction("mobilitymap", R.string.haf_nav_title_mobilitymap, { MapScreen().apply { arguments = MapScreen.createBundle("mobilitymap") } })
object TariffSearch : NavigationAction("tariffsearch", R.string.haf_nav_title_tariffsearch, ::TariffSearchFragment)
object TaxiBookings : NavigationAction("taxibookings", R.string.haf_nav_title_taxi_bookings, ::XbookBookingFragment)
object TrainSearch : NavigationAction("trainsearch", R.string.haf_nav_title_trainsearch)
object OnTime : NavigationAction("ontime", R.string.haf_nav_title_ontime)
object Push : NavigationAction("push", R.string.haf_nav_title_push, ::PushAlertsScreen)
/**
 * Nearby's fragment is given an empty Bundle as its arguments.
 */
object Nearby : NavigationAction("nearby", R.string.haf_nav_title_nearby, { NearbyLocationsFragment().apply { arguments = Bundle() } })
object DialRequest : NavigationAction("dialrequest", R.string.haf_nav_title_dialrequest, ::DialRequestScreen)
/**
 * The Events screen is built through EventScreenArgs.newInstance with the application context,
 * which is read anew on each createScreen call.
 */
object Events : NavigationAction("events", R.string.haf_nav_title_events, { EventScreen.EventScreenArgs.newInstance(AppUtils.appContext) })
object EmobilRide : NavigationAction("emobilride", R.string.haf_xbook_emobil_ride_title, ::EmobilRideFragment)
