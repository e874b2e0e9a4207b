/*
 * Runs the map screens inside MainActivity against the HCI stub. Each test opens a drawer entry
 * and waits for the main-stage MapScreen. It then reads the MarkerOverlay objects on the map and
 * makes single taps by feeding events straight to the screen's gesture listener. The tests cover
 * the live map's markers, taps on the mobility map with a GPS fix, and the event map's list
 * flyout.
 */
package de.talnolor.map.screen

import android.Manifest
import android.location.LocationManager
import android.view.MotionEvent
import android.widget.ListView
import android.widget.TextView
import app.talnolor.EventScreen
import app.talnolor.HciStubRule
import app.talnolor.MainActivity
import app.talnolor.NavigationState
import app.talnolor.await
import com.google.android.material.navigation.NavigationView
import de.talnolor.data.GeoPoint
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
import stubs.hci.HciStubServer

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    @get:Rule
    val hci = HciStubRule()

    /** Opens the drawer entry [title], the way a user does. */
    private fun open(title: String): MapScreen {
        // Each call starts a new activity, finds the menu item by its visible title, runs its
        // action, and then waits until the main stage holds a MapScreen.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId, 0)
        return await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? MapScreen }
    }

    private fun markers(screen: MapScreen) = screen.mapView.overlayManager.overlays.filterIsInstance<MarkerOverlay>()

    /**
     * Markers load asynchronously, so this waits until a marker with that name appears.
     */
    private fun marker(screen: MapScreen, name: String) = await { markers(screen).firstOrNull { it.location.name == name } }

    /** A single tap on the map at [point]. */
    private fun tap(screen: MapScreen, point: GeoPoint) {
        // World pixels minus the view's scroll give view coordinates. The ACTION_UP event goes
        // straight to onSingleTapConfirmed, bypassing gesture detection.
        val (x, y) = screen.mapView.projection.toWorldPixels(point)
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (x - screen.mapView.scrollX).toFloat(), (y - screen.mapView.scrollY).toFloat(), 0)
        screen.gestureListener.onSingleTapConfirmed(event)
    }

    @Test
    fun liveMapShowsTheStationsOfItsConfiguredArea() {
        val screen = open("Live map")
        // The stations inside 50.02 to 50.06 latitude and 10.03 to 10.08 longitude, in
        // microdegrees, are the ones the live map should show.
        val inArea = hci.stub.stations.filter { it.y in 50_020_000..50_060_000 && it.x in 10_030_000..10_080_000 }.map { it.name }
        // Waits until the marker count matches, then compares the names as sets.
        assertEquals(inArea.toSet(), await { markers(screen).map { it.location.name }.takeIf { it.size == inArea.size } }.toSet())
        // A station of several product classes has a group marker: one icon per class.
        val hub = markers(screen).maxBy { it.location.products.size }
        assertTrue(hub.location.products.size > 1)
        assertEquals(hub.location.products.size, hub.appearance.drawables.size)
        assertTrue(hub.bitmap.width > markers(screen).minBy { it.location.products.size }.bitmap.width)
    }

    @Test
    fun tapsPickAStationAndNameThePosition() {
        val app = RuntimeEnvironment.getApplication()
        // Grants location permission and gives GPS a last fix at 50.0445/10.037 with 20 m
        // accuracy, so the screen gets a position marker.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, android.location.Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 50.0445; longitude = 10.037; accuracy = 20f
            })
        }
        val screen = open("Mobility map")
        val theater = marker(screen, "Theater")
        // Tapping a station marker makes that station the origin and shows its name in a text
        // flyout.
        tap(screen, theater.location.geoPoint)
        assertEquals("Theater", screen.getViewModel().getConReqParams().current().origin?.name)
        assertEquals("Theater", (screen.flyout!!.view as TextView).text)

        // The position marker: named after the nearest station, which becomes the start.
        val position = await { screen.position }.point
        tap(screen, position)
        // The stub's own distance function (longitude first) gives the station nearest to the
        // position.
        val nearest = hci.stub.stations.minBy { HciStubServer.distance(it.x, it.y, position.longitudeE6, position.latitudeE6) }.name
        // The takeIf keeps the wait going until the origin has moved on from "Theater", set by the
        // earlier tap.
        assertEquals(nearest, await { screen.getViewModel().getConReqParams().current().origin?.name?.takeIf { it != "Theater" } })

        // Elsewhere: no flyout.
        tap(screen, GeoPoint(50.021, 10.079))
        await { true.takeIf { screen.flyout == null } }
    }

    @Test
    fun eventMapListsTheEventsAtATappedPlace() {
        // The "Events" entry opens an EventScreen.
        val screen = open("Events") as EventScreen
        tap(screen, marker(screen, "Theater").location.geoPoint)
        // At a place with events, the flyout is a ListView tagged "event"; each row shows the
        // event's title and start.
        val list = screen.flyout!!.view as ListView
        assertEquals("event", screen.flyout!!.tag)
        assertEquals(
            listOf("Die Zauberflöte, 2026-12-18 19:30", "Weihnachtskonzert, 2026-12-20 18:00"),
            (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
        )
        // A place without events has the plain flyout.
        tap(screen, marker(screen, "Marktplatz").location.geoPoint)
        // A marker without events gets the same text flyout as on the other map screens.
        assertEquals("Marktplatz", (screen.flyout!!.view as TextView).text)
    }
}
