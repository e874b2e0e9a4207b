/*
 * Checks what the home module shows when no connection is active. It should show the first history
 * entry that leaves within the next four hours. History holds three rides: one leaving in 1 hour,
 * one in 5 hours, and one that left an hour ago. Only "Bus soon" meets the rule.
 */
package de.talnolor.home.view

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import app.talnolor.Connection
import app.talnolor.DateTime
import app.talnolor.JourneySection
import app.talnolor.SavedConnections
import app.talnolor.StoreActionRequest
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.Stop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class HomeModuleActiveConnectionViewTest {
    @Test
    fun withoutActiveConnectionTheFirstHistoryEntryLeavingWithinFourHoursShows() {
        val app = RuntimeEnvironment.getApplication()
        // Offline, the module shows its pick at once, without a refresh.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Clears any active connection, so the module has to fall back to history.
        SavedConnections.activeConnections().setActive(null)
        val today = DateTime().withTime(0)
        // The current time in minutes since midnight, the scale Stop times use; at 14:30 this is
        // 870, so "Bus soon" leaves at 930.
        val now = LocalTime.now().let { it.hour * 60 + it.minute }
        // Builds one section from A to B on today's date, arriving 10 minutes after it departs; -1
        // fills the arrival slot of the first stop and the departure slot of the last.
        fun ride(name: String, departure: Int) = Connection(
            listOf(JourneySection(Journey(name, name, 3, "Zoo", today), Stop(Location("A", 0, 0), -1, departure), Stop(Location("B", 0, 0), departure + 10, -1))),
            today,
        )
        val history = SavedConnections.history()
        for (connection in listOf(ride("Bus soon", now + 60), ride("Bus late", now + 5 * 60), ride("Bus gone", now - 60))) {
            history.store(StoreActionRequest.Save(null, connection, DateTime()))
        }

        val view = HomeModuleActiveConnectionView(app)
        view.refresh()
        // Lets the work posted by refresh run before the row is inspected.
        shadowOf(app.mainLooper).idle()

        val row = view.connectionView!!
        assertEquals(View.VISIBLE, row.visibility)
        // Child 1 of the row holds the text that names the chosen ride.
        assertTrue((row.getChildAt(1) as TextView).text.contains("Bus soon"))
    }
}
