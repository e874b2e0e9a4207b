package de.talnolor.haconmap.view

import android.content.Context
import android.view.View
import app.talnolor.GeometryClickListener
import app.talnolor.MapClickListener
import app.talnolor.OverlayClickListener
import app.talnolor.OverlayManager
import de.talnolor.data.GeoPoint
import de.talnolor.maps.MapAnimationCallback

/**
 * Stand-in for the map engine's view (the tile renderer is not part of this build): a View whose
 * scroll position and [zoom] place the map, with its overlays and the listeners of taps on it.
 */
open class MapView(context: Context) : View(context) {
    @JvmField val overlayManager = OverlayManager()
    @JvmField val projection = Projection(this)
    @JvmField var geometryClickListener: GeometryClickListener? = null
    @JvmField var overlayClickListener: OverlayClickListener? = null
    @JvmField var mapClickListener: MapClickListener? = null
    private var animationCallback: MapAnimationCallback? = null

    var zoom: Int = 0

    fun setMapAnimationCallback(callback: MapAnimationCallback?) {
        animationCallback = callback
    }

    /** Moves to [zoomLevel] with [point] in the view's centre; [callback] is told when done. */
    fun animateTo(point: GeoPoint, zoomLevel: Int, callback: MapAnimationCallback?): Boolean {
        zoom = zoomLevel
        val (x, y) = projection.toWorldPixels(point)
        scrollTo(x - width / 2, y - height / 2)
        callback?.onAnimationFinished()
        return true
    }
}
