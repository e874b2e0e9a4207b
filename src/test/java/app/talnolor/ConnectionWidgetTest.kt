/*
 * Checks the connection home-screen widget against the HCI stub. A widget is placed through
 * Robolectric's AppWidgetManager shadow, sized through its options and configured with two
 * stations. Its rendered rows are then compared with U1 departures computed from the stub's own
 * board. A second test covers delay arithmetic across midnight.
 */
package app.talnolor

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.data.Location
import de.talnolor.utils.ByteArrayTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class ConnectionWidgetTest {
    @get:Rule
    val hci = HciStubRule()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Finds a stub station by its exact name and encodes it in the same @-joined location format
     * the other tests use.
     */
    private fun station(name: String) = hci.stub.stations.first { it.name == name }.let { Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") }

    @Test
    fun placedWidgetListsNextConnections() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(ConnectionWidgetProvider::class.java, R.layout.haf_widget_connection)
        // 200 dp hold 200 / 40 - 1 = 4 rows; the stub's first answer has 4 connections, so one more page is loaded.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200) })
        // The times before and after configure bound the request time. The expected departures may
        // match either, in case the minute changes during the call.
        val before = LocalDateTime.now()
        ConnectionWidgetProvider.configure(context, id, station("Talstadt Hauptbahnhof"), station("Universität"))
        val after = LocalDateTime.now()

        val view = widgets.getViewFor(id)
        assertEquals("Talstadt Hauptbahnhof\nUniversität", view.findViewById<TextView>(R.id.widget_top_location).text.toString())
        val rows = view.findViewById<ViewGroup>(R.id.widget_member_layout).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        val times = rows.map { LocalTime.parse(it.findViewById<TextView>(R.id.widget_start_time).text) }
        // The next four U1 departures towards Universität (late at night, the next morning's), which takes 7 minutes.
        fun next(at: LocalDateTime) = hci.stub.board("8000001", true, at.toLocalDate(), at.hour * 60 + at.minute, 200).filter { call ->
            call.line.id == "U1" && call.line.route(call.direction).map { it.first }.let { it.indexOf("8000008") > it.indexOf("8000001") }
        }.take(4).map { LocalTime.of(it.minute / 60 % 24, it.minute % 60) }
        assertTrue(times.toString(), times == next(before) || times == next(after))
        // Each end time is its start time plus the 7-minute ride, compared as strings.
        assertEquals(times.map { it.plusMinutes(7).toString() }, rows.map { it.findViewById<TextView>(R.id.widget_end_time).text.toString() })
        assertEquals("U1", rows[0].findViewById<TextView>(R.id.widget_train_name).text.toString())
        // The connections are stored in a file named after the widget id and page number 1.
        assertTrue(context.getFileStreamPath("widget.connection.${id}_1.json").exists())
    }

    @Test
    fun delayAcrossMidnight() {
        // An input one day below 5, that is 5 - 1440 = -1435, comes back as 5, while a small
        // negative value such as -3 stays -3.
        assertEquals(5, ByteArrayTools.calculateDelay(5 - 1440))
        assertEquals(-3, ByteArrayTools.calculateDelay(-3))
    }
}
