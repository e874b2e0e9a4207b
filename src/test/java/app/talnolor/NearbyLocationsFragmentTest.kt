/*
 * Robolectric tests of the nearby-stations screen, opened from MainActivity's navigation drawer
 * against the stub that HciStubRule provides. Each test first grants or denies location permission
 * and sets a GPS fix through Robolectric's shadows. It then opens the screen, waits for either
 * list rows or a toast, and lays out the RecyclerView by hand to read the rows. Together they
 * check distance ordering, the permission message, the picked station returned through
 * FragmentResultManager, and the toasts shown for a missing GPS fix and a failed connection.
 */
package app.talnolor

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.Location
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.hci.HciStubServer

@RunWith(RobolectricTestRunner::class)
class NearbyLocationsFragmentTest {
    @get:Rule
    val hci = HciStubRule()
    private val stub get() = hci.stub
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Grants fine location and switches GPS on or off as asked. It switches the network provider
     * off, so GPS is the only provider that can be enabled. It stores a last known fix at 50.03,
     * 10.05 with 500 m accuracy, stamped with the current time.
     */
    private fun setPosition(enabled: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0300
            longitude = 10.0500
            accuracy = 500f
            time = System.currentTimeMillis()
        })
    }

    /** Opens "Nearby stations" from the drawer, the way a user does. */
    private fun openNearby(): NearbyLocationsFragment {
        // setup() drives the activity to resumed, and visible() attaches it to a window so that
        // clicks and layout behave as they do on screen.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // Finds the drawer entry by its English title; first throws NoSuchElementException if no
        // entry has that title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Nearby stations" }
        menu.performIdentifierAction(item.itemId, 0)
        // Idling the main looper lets the fragment transaction and the title change finish before
        // the title is checked.
        shadowOf(Looper.getMainLooper()).idle()
        org.junit.Assert.assertEquals("Nearby stations", activity.title)
        // The cast throws ClassCastException if the MAIN stage holds any other screen.
        return activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as NearbyLocationsFragment
    }

    /**
     * Polls for at most 200 rounds, idling the looper and then sleeping 20 ms each round, so about
     * 4 s of sleep in all. It returns early once the adapter has items or any toast has appeared.
     * A timeout is not itself a failure; the assertions that follow report it.
     */
    private fun awaitList(fragment: NearbyLocationsFragment) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (fragment.adapter.itemCount > 0 || ShadowToast.getLatestToast() != null) return
            Thread.sleep(20)
        }
    }

    private fun rows(fragment: NearbyLocationsFragment): List<TextView> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.result_list)
        // RecyclerView creates its child views only during measure and layout. The exact 1080 by
        // 4000 size leaves room for every row, and each row is expected to be a TextView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun nearbyFromDrawerListsNearestStationsFirst() {
        setPosition()
        val fragment = openNearby()
        awaitList(fragment)

        // The expected order is worked out from the stub's own station list, independently of the
        // screen. It uses the fix from setPosition written as whole millionths (10.0500 becomes
        // 10050000), x before y as for the stations. Only stations within 500 are kept, and they
        // are sorted nearest first.
        val expected = stub.stations.map { it to HciStubServer.distance(10050000, 50030000, it.x, it.y) }
            .filter { it.second <= 500 }.sortedBy { it.second }.map { it.first.name }
        assertEquals(expected, rows(fragment).map { it.text.toString() })
        // Also makes sure the expected list is not empty and that the nearest station is the one
        // the pick test relies on.
        assertEquals("Talstadt Hauptbahnhof", expected.first())
        assertEquals(View.GONE, fragment.permissionMessageView.visibility)
        assertTrue(!fragment.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun positionNotAllowedShowsPermissionMessage() {
        // Both location permissions are denied, so the screen has no position source at all.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fragment = openNearby()

        assertEquals(View.VISIBLE, fragment.permissionMessageView.visibility)
        assertTrue(fragment.permissionMessageView.findViewById<TextView>(R.id.text_permission_message).text.contains("position"))
        assertTrue(!fragment.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun pickedStationGoesBackAsResult() {
        setPosition()
        val fragment = openNearby()
        awaitList(fragment)
        var picked: Location? = null
        // The listener is registered under the empty request key, and the result bundle's string
        // is turned back into a Location.
        FragmentResultManager.setResultListener("", fragment.requireActivity()) { _, bundle ->
            picked = Location.createLocation(bundle.getString("NearbyLocationsScreen.RESULT_LOCATION"))
        }

        // Row 0 is the nearest station, as the first test asserts.
        rows(fragment)[0].performClick()

        assertEquals("Talstadt Hauptbahnhof", picked?.name)
        assertEquals(1, picked?.type)
    }

    @Test
    fun errorsShowToasts() {
        // With GPS disabled the toast is expected straight after opening, without waiting for a
        // list.
        setPosition(enabled = false)
        openNearby()
        assertEquals(app.getString(R.string.haf_gps_not_found), ShadowToast.getTextOfLatestToast())

        // Clearing the toasts means the next assertion can only see a toast raised by the second
        // opening.
        ShadowToast.reset()
        setPosition()
        // With the stub stopped the station request fails, so a connection-error toast is expected
        // and the refresh indicator must be off.
        stub.stop()
        val fragment = openNearby()
        awaitList(fragment)
        assertEquals(app.getString(R.string.haf_error_connection), ShadowToast.getTextOfLatestToast())
        assertTrue(!fragment.swipeRefreshLayout.isRefreshing)
    }
}
