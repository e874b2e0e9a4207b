package de.talnolor.utils

import android.content.Context
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationServiceFactory

/** Hands on the device's last known position. */
class SimpleCurrentPositionResolver(private val context: Context) {
    /** [callback] gets the last position, or null when there is none. */
    fun getLastPosition(callback: (GeoPositioning?) -> Unit) {
        LocationServiceFactory.getLocationService(context).getLastLocation { callback(it) }
    }
}
