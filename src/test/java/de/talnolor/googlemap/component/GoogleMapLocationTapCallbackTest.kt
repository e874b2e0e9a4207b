/*
 * Tests the callback that decides what a map tap means. With the my-location layer on, a tap right
 * next to the current position becomes a LocationGeoEvent named after the nearest station, which
 * is looked up in the HCI stub. A tap farther away, a tap with the layer off, or a null position
 * goes to onMapClicked with the tapped LatLng.
 */
package de.talnolor.googlemap.component

import android.os.Looper
import app.talnolor.HciStubRule
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import de.talnolor.data.GeoPoint
import de.talnolor.maps.events.LocationGeoEvent
import de.talnolor.maps.listener.MapEventCallback
import de.talnolor.positioning.GeoPositioning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleMapLocationTapCallbackTest {
    @get:Rule
    val hci = HciStubRule()

    private val located = ArrayList<LocationGeoEvent>()
    private val mapClicks = ArrayList<LatLng?>()
    /**
     * The camera is at the same point as [position], on a 400 by 400 map.
     */
    private val map = GoogleMap().apply { target = LatLng(50.03, 10.05); zoom = 15f; width = 400; height = 400 }
    private val component = GoogleMapComponent(RuntimeEnvironment.getApplication(), map).apply {
        callback = object : MapEventCallback {
            override fun onLocationClicked(event: LocationGeoEvent) { located.add(event) }
            override fun onMapClicked(target: LatLng?) { mapClicks.add(target) }
        }
    }
    /**
     * The 15f here comes back as the event's accuracyInMeters in the first test.
     */
    private val position = GeoPositioning(GeoPoint(50.03, 10.05), 15f, 0)

    private fun tap(target: LatLng, enabled: Boolean = true) {
        map.isMyLocationEnabled = enabled
        // Each tap builds a fresh callback and handles it by handing set the current position.
        GoogleMapLocationTapCallback(GoogleMapComponent.MapClickHandler(component), target).set(position)
    }

    @Test
    fun tapOnThePositionMarkerGivesThePositionNamedAfterTheNearestStation() {
        tap(LatLng(50.03002, 10.05002))
        // The station name is looked up asynchronously, so the loop polls up to 200 times, 20 ms
        // apart (about 4 s), idling the main looper each time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (located.isNotEmpty()) return@repeat
            Thread.sleep(20)
        }
        val location = located.single().location
        assertEquals("Talstadt Hauptbahnhof", location.name)
        assertEquals(98, location.type)
        assertEquals(15, location.accuracyInMeters)
        // The event keeps the position's own latitude (50.03 becomes 50_030_000) and takes only
        // its name from the station.
        assertEquals(50_030_000, location.y)
        assertTrue(mapClicks.isEmpty())
    }

    @Test
    fun tapAwayFromTheMarkerOrWithTheLayerOffIsAMapClick() {
        val away = LatLng(50.04, 10.07)
        // Three map clicks follow: a point far from the position, a point near it with the layer
        // off, and a near point with no position at all.
        tap(away)
        val near = LatLng(50.03002, 10.05002)
        tap(near, enabled = false)
        GoogleMapLocationTapCallback(GoogleMapComponent.MapClickHandler(component), near).set(null)
        assertEquals(3, mapClicks.size)
        // The far tap's LatLng is passed on as the same instance.
        assertSame(away, mapClicks[0])
        assertTrue(located.isEmpty())
    }
}
