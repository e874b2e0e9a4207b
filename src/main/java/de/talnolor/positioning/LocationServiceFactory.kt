package de.talnolor.positioning

import android.content.Context

/** Gives the app's one location service (one per application instance). */
object LocationServiceFactory {
    private var service: LocationService? = null

    @JvmStatic
    fun getLocationService(context: Context): LocationService =
        service?.takeIf { it.context === context.applicationContext } ?: LocationService(context).also { service = it }
}
