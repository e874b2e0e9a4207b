package de.talnolor.utils

import app.talnolor.LocationHistory
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.positioning.GeoPositioning
import kotlin.math.roundToInt

/** Helpers for device positions. */
object LocationUtils {
    /** The fix's accuracy in whole metres, or null when the fix has none. */
    @JvmStatic
    fun getAccuracyInMeters(positioning: GeoPositioning): Int? = positioning.accuracy?.roundToInt()

    /** The stations among the favourite locations (the picked ones, newest first), in a new list. */
    @JvmStatic
    fun getFavoriteStations(): MutableList<Location> =
        LocationHistory(AppUtils.appContext).locations.filter { it.type == 1 }.toMutableList()

    /** Orders locations by their distance from [position], nearest first. */
    class DistanceComparator(private val position: GeoPoint) : Comparator<Location> {
        override fun compare(a: Location, b: Location): Int = distance(a).compareTo(distance(b))

        private fun distance(location: Location): Float {
            val result = FloatArray(1)
            val point = location.geoPoint
            android.location.Location.distanceBetween(position.latitudeE6 / 1e6, position.longitudeE6 / 1e6,
                point.latitudeE6 / 1e6, point.longitudeE6 / 1e6, result)
            return result[0]
        }
    }

    /** The current position as a location (type 98), resolved where it is searched from. */
    @JvmStatic
    fun createCurrentPosition(context: android.content.Context): de.talnolor.data.Location =
        de.talnolor.data.Location().apply {
            name = context.getString(de.talnolor.spf.R.string.haf_current_position)
            type = 98
            wasCurrentPosition = true
        }
}
