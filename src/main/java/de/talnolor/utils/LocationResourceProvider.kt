package de.talnolor.utils

import android.content.Context
import de.talnolor.data.Location
import de.talnolor.spf.R

/** The map icon of a place. */
class LocationResourceProvider(private val context: Context, private val location: Location) {
    val mapDrawableResource: Int get() = R.drawable.haf_map_marker_location
}
