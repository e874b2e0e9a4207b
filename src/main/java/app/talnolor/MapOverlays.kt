package app.talnolor

import android.graphics.Matrix
import android.view.MotionEvent
import android.widget.OverScroller
import de.talnolor.data.Location
import de.talnolor.haconmap.view.MapView

/** The rotation of a map (degrees, with its [matrix] from screen to map) and its fling scroller. */
class MapState(@JvmField val scroller: OverScroller) {
    @JvmField var rotation = 0f
    @JvmField val matrix = Matrix()
}

/** Something drawn over the map that can be tapped. */
abstract class Overlay {
    @JvmField var enabled = true
    @JvmField var selected = false
    open val zIndex: Float = 0f

    /** True when [event] falls on this overlay of [mapView]. */
    abstract fun hitTest(event: MotionEvent, mapView: MapView): Boolean
}

/** An overlay drawing a geometry (a route, an area). */
abstract class GeometryOverlay : Overlay()

/** The overlays of a map, in drawing order. */
class OverlayManager {
    val overlays = ArrayList<Overlay>()
}

fun interface GeometryClickListener {
    fun onGeometryClick(overlay: GeometryOverlay)
}

fun interface OverlayClickListener {
    fun onOverlayClick(overlay: Overlay)
}

fun interface MapClickListener {
    fun onMapClick(location: Location)
}

/** Selects [overlay] (none when null) among the map's overlays and redraws the map. */
class OverlaySelectTask(private val manager: OverlayManager, private val mapView: MapView, private val overlay: Overlay?) : Runnable {
    override fun run() {
        for (o in manager.overlays.toList()) o.selected = o === overlay
        mapView.postInvalidate()
    }
}
