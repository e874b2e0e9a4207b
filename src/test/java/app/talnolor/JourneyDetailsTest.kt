/*
 * Runs the app against the HCI stub: it opens the Marktplatz departure board through screen
 * navigation, taps its first row, and checks the journey screen against the stub's own board and
 * route. One test follows the map and list actions. Another refreshes the journey and uses its
 * first stop as departure. A third sets take-as-my-train and the connection mode through
 * preferences. Every screen and row is reached through await, because each appears only after its
 * load.
 */
package app.talnolor

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Location
import de.talnolor.location.LocationScreen
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.screen.RouteShape
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class JourneyDetailsTest {
    @get:Rule
    val hci = HciStubRule()
    private val stub get() = hci.stub
    /** A little ahead of now: the board's first journey is then still under way or ahead. */
    private val at = LocalDateTime.now().plusMinutes(2)
    /**
     * The board query, the route and the stub board all use this one date.
     */
    private val day = at.toLocalDate()
    private lateinit var activity: MainActivity

    /**
     * commit writes synchronously, so values set before openFirstJourney are stored when the
     * screens are built.
     */
    private fun config(key: String, value: String) = RuntimeEnvironment.getApplication()
        .getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit()

    /** Opens the board of Marktplatz (8000002) at [at] and taps its first row. */
    private fun openFirstJourney(): JourneyDetailsScreen {
        val station = stub.stations.first { it.id == "8000002" }
        // The chosen moment as epoch milliseconds in the system zone.
        val time = DateTime(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        activity.screenNavigation.navigate(openLocationScreen(null, Location("A=1@O=${station.name}@X=${station.x}@Y=${station.y}@L=${station.id}@"), time), null, 0)
        val board = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? LocationScreen }
        val list = board.requireView().findViewById<RecyclerView>(R.id.board_list)
        // A RecyclerView makes rows only after measure and layout, so both run again on each poll
        // until the loaded board yields its first row.
        await {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            list.getChildAt(0)
        }.performClick()
        return await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? JourneyDetailsScreen }
    }

    /**
     * Asks the stub for the board at the same day and minute of day, and requires exactly one call
     * through single. It pairs each stop of that call's route with call.start plus the stop's
     * minutes.
     */
    private fun route() = stub.board("8000002", true, day, at.hour * 60 + at.minute, 1).single().let { call ->
        call.line.route(call.direction).map { (id, minutes) -> stub.stations.first { it.id == id } to call.start + minutes }
    }

    private fun stopRows(screen: JourneyDetailsScreen) = await {
        // Waits until the stop list has rows, then reads each row's text.
        screen.detailsFragment!!.view?.findViewById<LinearLayout>(R.id.journey_stop_list)?.takeIf { it.childCount > 0 }
    }.let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun boardRowOpensTheJourneysStopsAndItsLineOnTheMap() {
        val screen = openFirstJourney()
        // Minutes wrap at midnight: 1445 gives 1445 / 60 % 24 = 0 and 1445 % 60 = 5, so the row
        // shows 00:05. Two spaces separate the time from the name.
        assertEquals(route().map { (s, m) -> "%02d:%02d  %s".format(m / 60 % 24, m % 60, s.name) }, stopRows(screen))

        assertTrue(screen.mapAction.isVisible())
        screen.mapAction.execute()
        assertTrue(screen.isMapShown)
        val model = MapViewModel.forScreen(activity, screen.mapScreen)
        // The entry whose request item is this very journey object.
        val line = await { model.selectedEntries.value.singleOrNull { it.request.item === screen.journey } }
        // Station y is latitude and x is longitude, both in millionths of a degree.
        assertEquals(route().map { (s, _) -> s.y / 1e6 to s.x / 1e6 }, line.data.points.map { it.latitudeE6 / 1e6 to it.longitudeE6 / 1e6 })
        // The map screen draws it as its route.
        assertEquals(line.data.points, await { screen.mapScreen!!.geometryLayers.flatMap { it.shapes }.filterIsInstance<RouteShape>().singleOrNull() }.route.coordinates)
        // The map action is hidden while the map shows.
        assertFalse(screen.mapAction.isVisible())

        screen.listAction.execute()
        // Waits until the details view is attached again.
        await { screen.detailsFragment!!.view?.takeIf { it.isAttachedToWindow } }
        assertFalse(screen.isMapShown)
    }

    @Test
    fun refreshLoadsTheStopsAgainAndUseAsDepartureShowsTheFirstStopOnAMap() {
        val screen = openFirstJourney()
        stopRows(screen)
        val loaded = screen.journey
        TaskRunnable(screen, 29).run()
        // An identity check: the refresh must put a new journey object in place.
        await { screen.journey.takeIf { it !== loaded } }
        assertEquals(route().size, stopRows(screen).size)

        screen.useAsDepartureButton!!.performClick()
        val map = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? MapScreen }
        val origin = await { MapViewModel.forScreen(activity, map).selectedEntries.value.singleOrNull() }
        // The map's only selected entry is a Location named after the route's first stop.
        assertEquals(route().first().first.name, (origin.request.item as Location).name)
    }

    @Test
    fun takeAsMyTrainAndRefreshFollowTheConfig() {
        config("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "1")
        config("CONNECTION_MODE", "OFFLINE")
        val screen = openFirstJourney()
        stopRows(screen)
        await { screen.takeAsMyTrainButton!!.takeIf { it.visibility == View.VISIBLE } }
        assertFalse(screen.isRefreshable)
        // With CONNECTION_MODE set to OFFLINE, the screen reports that it cannot refresh and hides
        // use-as-departure.
        assertEquals(View.GONE, screen.useAsDepartureButton!!.visibility)

        config("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "0")
        // Changed after the screen is already open, the setting is reflected at once by
        // isTakeAsMyTrainAllowed.
        assertFalse(screen.isTakeAsMyTrainAllowed)
    }
}
