package de.talnolor.maps.data

import de.talnolor.app.MainConfig

/** The live map's button and the filters it starts with. */
class LiveMapConfiguration(val livemapButton: Boolean, val connectionFilter: Boolean, val journeyFilter: Boolean)

/** The live map settings (config LIVEMAP_BUTTON, LIVEMAP_CONNECTION_FILTER, LIVEMAP_JOURNEY_FILTER); none without LIVEMAP_BUTTON. */
fun MapConfiguration.getLiveMapConfiguration(): LiveMapConfiguration? = MainConfig.instance.get("LIVEMAP_BUTTON")?.let {
    LiveMapConfiguration(it.toBoolean(), MainConfig.instance.getBoolean("LIVEMAP_CONNECTION_FILTER", false), MainConfig.instance.getBoolean("LIVEMAP_JOURNEY_FILTER", false))
}

/** Whether the map may be turned (config MAP_ROTATION_ENABLED) or tilted (MAP_TILT_ENABLED). */
val MapConfiguration.isRotationEnabled: Boolean get() = MainConfig.instance.getBoolean("MAP_ROTATION_ENABLED", false)

val MapConfiguration.isTiltEnabled: Boolean get() = MainConfig.instance.getBoolean("MAP_TILT_ENABLED", false)
