/*
 * Checks how MapGestureListener turns touch gestures into map actions on a 200 by 200 MapView at
 * zoom 3. A single tap reports the tapped geographic point, unless an enabled overlay hit by the
 * tap takes it. A double tap zooms in by one and centres on the tapped point. A scroll follows the
 * rotation kept in MapState. Taps and overlay hits are collected in the two lists filled by the
 * listeners set in init.
 */
package app.talnolor

import android.view.MotionEvent
import android.widget.OverScroller
import de.talnolor.data.Location
import de.talnolor.haconmap.view.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapGestureListenerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A 200 by 200 layout puts the view's centre at pixel (100, 100), which the double tap check
     * uses.
     */
    private val mapView = MapView(context).apply { layout(0, 0, 200, 200); zoom = 3 }
    private val state = MapState(OverScroller(context))
    private val listener = MapGestureListener(mapView, state)
    private val clicks = ArrayList<Location>()
    private val overlayClicks = ArrayList<Overlay>()

    init {
        mapView.mapClickListener = MapClickListener { clicks.add(it) }
        mapView.overlayClickListener = OverlayClickListener { overlayClicks.add(it) }
    }

    /**
     * Only the position of the event is read by these tests.
     */
    private fun tap(x: Float, y: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)

    private fun overlay(z: Float, hit: Boolean) = object : Overlay() {
        override val zIndex = z
        override fun hitTest(event: MotionEvent, mapView: MapView) = hit
    }

    @Test
    fun tapOnTheMapGivesItsPointAndDoubleTapZoomsThere() {
        assertTrue(listener.onSingleTapConfirmed(tap(120f, 80f)))
        // Location x holds the longitude in E6 units and y the latitude.
        val point = mapView.projection.fromPixels(120, 80)
        assertEquals(point.longitudeE6, clicks.single().x)
        assertEquals(point.latitudeE6, clicks.single().y)

        assertTrue(listener.onDoubleTap(tap(120f, 80f)))
        // Zoom goes from 3 to 4. The tapped point must then lie at the view centre, compared to
        // 1/1000 of the E6 value to allow for pixel rounding.
        assertEquals(4, mapView.zoom)
        val centre = mapView.projection.fromPixels(100, 100)
        assertEquals(point.longitudeE6 / 1000, centre.longitudeE6 / 1000)
        assertEquals(point.latitudeE6 / 1000, centre.latitudeE6 / 1000)
    }

    @Test
    fun topHitOverlayTakesTheTapEvenAtZeroOrBelow() {
        // Four overlays cover the cases: hit at -1, hit at 0, missed at 5, and disabled at 9
        // though hit.
        val below = overlay(-1f, hit = true)
        val top = overlay(0f, hit = true)
        val missed = overlay(5f, hit = false)
        val disabled = overlay(9f, hit = true).apply { enabled = false }
        mapView.overlayManager.overlays.addAll(listOf(below, top, missed, disabled))
        assertTrue(listener.onSingleTapConfirmed(tap(10f, 10f)))
        // The highest enabled overlay that is hit wins. That is the one at 0, not the disabled one
        // at 9 or the missed one at 5, and a negative zIndex is not excluded either.
        assertSame(top, overlayClicks.single())
        // A tap taken by an overlay is not also reported as a map click.
        assertTrue(clicks.isEmpty())
    }

    @Test
    fun scrollOnARotatedMapMovesAlongTheMap() {
        // With the map rotated by 90 degrees, a horizontal scroll of 10 moves the view vertically
        // by -10 and not at all horizontally.
        state.rotation = 90f
        listener.onScroll(tap(0f, 0f), tap(0f, 0f), 10f, 0f)
        assertEquals(0, mapView.scrollX)
        assertEquals(-10, mapView.scrollY)
    }
}
