package de.talnolor.utils

import de.talnolor.positioning.GeoPositioning
import kotlin.math.roundToInt

/** Helpers for device positions. */
object LocationUtils {
    /** The fix's accuracy in whole metres, or null when the fix has none. */
    @JvmStatic
    fun getAccuracyInMeters(positioning: GeoPositioning): Int? = positioning.accuracy?.roundToInt()
}
