/*
 * Checks that the helper turns off the map's own my-location layer while it is started and draws a
 * flat marker and an accuracy circle in its place. Stopping removes both, and the map's layer
 * returns only once fine-location permission has been granted.
 */
package de.talnolor.googlemap.component

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleMapCustomLocationMarkerHelperTest {
    @Test
    fun replacesTheMyLocationLayerWhileStarted() {
        val app = RuntimeEnvironment.getApplication()
        val map = GoogleMap().apply { isMyLocationEnabled = true }
        val helper = GoogleMapCustomLocationMarkerHelper(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Color.BLUE)
        helper.googleMap = map
        helper.context = app

        helper.start()
        // The second start must not add a second marker or circle.
        helper.start()
        assertFalse(map.isMyLocationEnabled)
        assertEquals(1, map.markers.size)
        assertTrue(map.markers[0].options.flat)
        // The circle fill is the given Color.BLUE at alpha 50.
        assertEquals(Color.argb(50, 0, 0, 255), map.circles.single().options.fillColor)

        helper.stop()
        assertTrue(map.markers.isEmpty() && map.circles.isEmpty())
        // Without the permission, stopping leaves the layer off; after the grant, a start and stop
        // cycle switches it back on.
        assertFalse(map.isMyLocationEnabled)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        helper.start()
        helper.stop()
        assertTrue(map.isMyLocationEnabled)
    }
}
