package de.talnolor.utils

import de.talnolor.positioning.GeoPositioning
import kotlin.math.roundToInt

/** Helpers for device positions. */
object LocationUtils {
    /** The fix's accuracy in whole metres, or null when the fix has none. */
    @JvmStatic
    fun getAccuracyInMeters(positioning: GeoPositioning): Int? = positioning.accuracy?.roundToInt()

    /** The current position as a location (type 98), resolved where it is searched from. */
    @JvmStatic
    fun createCurrentPosition(context: android.content.Context): de.talnolor.data.Location =
        de.talnolor.data.Location().apply {
            name = context.getString(de.talnolor.spf.R.string.haf_current_position)
            type = 98
            wasCurrentPosition = true
        }
}
