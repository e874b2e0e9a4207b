/*
 * Opens the details of a real stub connection and exercises the screen's quick actions.
 * openDetails builds MainActivity, searches Hafen to Universität through HciConnectionDataSource
 * against the HCI stub, stores the first result in a SingleConnectionViewModel under the scope
 * "list", and pushes ConnectionDetailsScreen with that scope as its argument, so the screen reads
 * the same view model. The English qualifier fixes the asserted texts such as "Saved", "All" and
 * "12 min".
 */
package app.talnolor

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.ConnectionView
import de.talnolor.utils.getOrThrow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class ConnectionDetailsScreenTest {
    @get:Rule
    val hci = HciStubRule()

    private fun station(id: String) = hci.stub.stations.first { it.id == id }.let { Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") }

    /** Opens the details of the first connection Hafen - Universität from [start], as the result list does. */
    private fun openDetails(start: DateTime): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val connection = runBlocking {
            // The search runs blocking; getOrThrow fails the test on a Failure result, and [0]
            // takes the first connection.
            HciConnectionDataSource(activity).search(ConnectionRequest(station("8000016"), station("8000008"), start)).getOrThrow()[0]
        }
        // The scope "list" must match the argument passed on the next line, or the screen would
        // not find this connection.
        activity.scopedViewModelProvider(activity, "list")[SingleConnectionViewModel::class.java].setConnection(connection, "r1")
        activity.screenNavigation.push(ConnectionDetailsScreen().apply { arguments = bundleOf("de.talnolor.planner.overview.viewmodel_scope" to "list") })
        // Idling runs the pending fragment transaction so the screen's views exist.
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    @Test
    fun savedConnectionIsMailedAndShowsOnTheHomeScreen() {
        val activity = openDetails(DateTime().apply { addMinutes(60) })
        val save = activity.findViewById<Button>(R.id.quick_action_save)
        save.performClick()
        assertEquals("Saved", save.text.toString())

        activity.findViewById<Button>(R.id.quick_action_mail).performClick()
        // The mail action starts an intent that carries the send intent in EXTRA_INTENT; its
        // subject joins start and target with " - ".
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Hafen - Universität", send.getStringExtra(Intent.EXTRA_SUBJECT))

        activity.screenNavigation.goBack()
        // The home module refreshes the saved connection at the HCI stub, then shows its rides.
        val row = await { activity.findViewById<ConnectionView>(R.id.favorite_connection_content)?.takeIf { it.visibility == View.VISIBLE } }
        val lines = (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        // The second line names the start and the first ride, and the last line ends with the
        // target; lines.toString() serves as the failure message.
        assertTrue(lines.toString(), lines[1].contains(" Hafen - Tram 2 - ") && lines.last().endsWith(" Universität"))
    }

    @Test
    fun mapShowsThePickedSection() {
        // Today: Tram 2 Hafen 08:05 - Rathaus 08:12, U1 Rathaus 08:13 - Universität 08:17.
        val activity = openDetails(DateTime(java.time.LocalDate.now().toEpochDay().toInt(), 800))
        activity.findViewById<Button>(R.id.quick_action_map).performClick()
        shadowOf(activity.mainLooper).idle()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("Hafen", text(R.id.text_start))
        assertEquals("Universität", text(R.id.text_target))
        // 08:05 to 08:17 gives 12 min for the whole connection.
        assertEquals("12 min", text(R.id.text_connection_duration))

        val sections = activity.findViewById<LinearLayout>(R.id.section_buttons)
        // The first button shows the whole trip, then there is one button per ride, so index 2 is
        // U1.
        assertEquals(listOf("All", "Tram 2", "U1"), (0 until sections.childCount).map { (sections.getChildAt(it) as Button).text.toString() })
        sections.getChildAt(2).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals("Rathaus", text(R.id.text_start))
        // U1 runs from 08:13 to 08:17, which gives 4 min.
        assertEquals("4 min", text(R.id.text_connection_duration))
        assertTrue(text(R.id.text_departure_time).startsWith("Departure from here: "))
        val map = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ConnectionMapScreen>().single()
        // Waits until the route layer holds exactly one shape, the picked section's route.
        await { map.routeLayer.shapes.singleOrNull() }
    }
}
