/*
 * Opens the station board in a full MainActivity against the HCI stub and compares the rendered
 * rows with the stub's own board for the same station, day and minute. openBoard clears stored
 * board modes, starts the activity and navigates to the location screen. rows lays the
 * RecyclerView out at a fixed size and reads each row's line, direction and time, and expected
 * builds the same strings from the stub. The tests then open journey details, switch to arrivals,
 * grouping and countdown, narrow the product mask, and follow the error path.
 */
package app.talnolor

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Location
import de.talnolor.location.LocationScreen
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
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
class StationBoardTest {
    @get:Rule
    val hci = HciStubRule()
    private val stub get() = hci.stub
    /**
     * The board is asked for from this moment; day and time derive from it, and expected uses the
     * same minute.
     */
    private val at = LocalDateTime.now().plusMinutes(2)
    private val day = at.toLocalDate()
    /**
     * The same moment as epoch milliseconds in the device's zone, the form DateTime takes.
     */
    private val time = DateTime(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
    private lateinit var activity: MainActivity

    /**
     * Builds a location string from the stub's station, with the station id after L= and its name
     * and coordinates in the other fields.
     */
    private fun station(id: String) = stub.stations.first { it.id == id }.let { Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") }

    /** Opens the board the way the home screen's Departures button does. */
    private fun openBoard(location: Location): LocationScreen {
        // Clears stored board modes such as groupMode, so every board starts ungrouped.
        RuntimeEnvironment.getApplication().getSharedPreferences("stboardmodus", 0).edit().clear().commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        activity.screenNavigation.navigate(openLocationScreen(null, location, time), null, 0)
        return await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? LocationScreen }
    }

    private fun rows(screen: LocationScreen): List<String> {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.board_list)
        // Lays the list out at a fixed, very tall size so rows get bound and attached as children
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // Each row reads as line, direction and time joined by " | ", the same shape expected
            // builds.
            listOf(R.id.text_board_line, R.id.text_board_direction, R.id.text_board_times).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /**
     * Retries until the laid-out rows pass check, by default until any row shows.
     */
    private fun awaitRows(screen: LocationScreen, check: (List<String>) -> Boolean = { it.isNotEmpty() }) = await { rows(screen).takeIf(check) }

    /**
     * Asks the stub for 20 entries from the current minute of the day, for example 14:05 as
     * 14*60+5 = 845.
     */
    private fun expected(stationId: String, departures: Boolean) = stub.board(stationId, departures, day, at.hour * 60 + at.minute, 20).map {
        // The direction shown is the name of the route's last stop; the minute wraps past
        // midnight, so 1470 prints as 00:30.
        val route = it.line.route(it.direction)
        "${it.line.name} | ${stub.stations.first { s -> s.id == route.last().first }.name} | %02d:%02d".format(it.minute / 60 % 24, it.minute % 60)
    }

    @Test
    fun boardListsDeparturesInTimeOrderAndOpensTheJourneysStops() {
        val screen = openBoard(station("8000002"))
        // Waits for the first rows, since the board loads from the stub after the screen opens.
        val shown = awaitRows(screen)
        // The stub's board is in time order (past midnight too).
        assertEquals(expected("8000002", true), shown)

        // Clicking the first row opens the journey details for that departure.
        screen.requireView().findViewById<RecyclerView>(R.id.board_list).getChildAt(0).performClick()
        val details = await { (activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? JourneyDetailsScreen)?.detailsFragment }
        val stops = await { details.view?.findViewById<LinearLayout>(R.id.journey_stop_list)?.takeIf { it.childCount > 0 } }
        // The first departure alone, used to rebuild its stop list.
        val first = stub.board("8000002", true, day, at.hour * 60 + at.minute, 1).single()
        val route = first.line.route(first.direction)
        // Each stop line is the start minute plus that stop's offset, wrapped past midnight, then
        // two spaces and the station name.
        assertEquals(route.map { (id, minutes) -> "%02d:%02d  %s".format((first.start + minutes) / 60 % 24, (first.start + minutes) % 60, stub.stations.first { it.id == id }.name) },
            (0 until stops.childCount).map { (stops.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun arrivalsGroupingCountdownAndProductFilter() {
        val screen = openBoard(station("8000002"))
        awaitRows(screen)
        val view = screen.requireView()

        view.findViewById<View>(R.id.button_board_arrivals).performClick()
        // Departure rows stay until the arrivals load, so the wait is for the exact expected
        // arrival rows.
        assertEquals(expected("8000002", false), awaitRows(screen) { it == expected("8000002", false) })

        view.findViewById<CheckBox>(R.id.switch_board_grouped).performClick()
        val grouped = rows(screen)
        // Grouping leaves one row per line and direction; the time part is dropped, so the check
        // does not depend on how times are merged.
        assertEquals(expected("8000002", false).map { it.substringBeforeLast(" |") }.distinct(), grouped.map { it.substringBeforeLast(" |") })
        // The choice is saved in stboardmodus, which openBoard clears.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("stboardmodus", 0).getBoolean("groupMode", false))

        view.findViewById<CheckBox>(R.id.switch_board_countdown).performClick()
        // Countdown times show now, a number of minutes, or a clock time, possibly followed by
        // more text.
        assertTrue(rows(screen).all { it.substringAfterLast("| ").matches(Regex("(now|\\d+ min|\\d\\d:\\d\\d).*")) })

        // only lines U1 and Tram 2 call at Marktplatz: leaving out U1 keeps the tram rows
        screen.viewModel.productMask.value = stub.lines.first { it.id == "T2" }.productClass
        // A mask of the tram's product class alone keeps only the tram rows.
        assertTrue(rows(screen).isNotEmpty() && rows(screen).all { it.startsWith("Tram 2 |") })
        // The offered filter is the OR of the product classes of U1 and T2, whatever the current
        // mask.
        assertEquals(stub.lines.filter { it.id in setOf("U1", "T2") }.fold(0) { m, l -> m or l.productClass }, screen.viewModel.productFilterLive.value)
    }

    @Test
    fun failingBoardRequestShowsTheError() {
        // An id the stub has no station for, so the board request fails.
        val screen = openBoard(Location("A=1@O=Nowhere@X=0@Y=0@L=9999999@"))
        val message = await { screen.requireView().findViewById<TextView>(R.id.text_board_message).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("The board could not be loaded.", message.text.toString())
        // No rows stay on screen beside the error.
        assertEquals(0, rows(screen).size)
    }
}
