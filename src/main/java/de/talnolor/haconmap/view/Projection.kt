package de.talnolor.haconmap.view

import de.talnolor.data.GeoPoint
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Stand-in for the map engine's projection (its renderer is not part of this build): Web Mercator
 * over square tiles of [tileSize] pixels. The map's scroll position is the world pixel, counted
 * from the world's centre, at the view's top-left corner.
 */
class Projection(private val mapView: MapView, @JvmField val tileSize: Int = 256) {
    private val worldSize: Double get() = (tileSize.toLong() shl mapView.zoom).toDouble()

    /** The point under the view pixel ([x], [y]). */
    fun fromPixels(x: Int, y: Int): GeoPoint {
        val worldX = (mapView.scrollX + x) / worldSize
        val worldY = (mapView.scrollY + y) / worldSize
        return GeoPoint(Math.toDegrees(atan(sinh(-worldY * 2 * PI))), worldX * 360)
    }

    /** The world pixel of [point], counted from the world's centre. */
    fun toWorldPixels(point: GeoPoint): Pair<Int, Int> {
        val latitude = Math.toRadians(point.latitudeE6 / 1e6)
        val worldY = -ln(tan(PI / 4 + latitude / 2)) / (2 * PI)
        return Pair((point.longitudeE6 / 1e6 / 360 * worldSize).toInt(), (worldY * worldSize).toInt())
    }
}
