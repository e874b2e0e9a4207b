package de.talnolor.maps.data

import de.talnolor.data.MapLayer

/** The settings of one map: which of its panels it offers, and its layers. */
interface MapConfiguration {
    val isLocationSearchEnabled: Boolean
    val isSettingsScreenEnabled: Boolean

    /** The ids of the layers that the map shows ("stations", "events"). */
    val layers: List<String>

    /** The network map layer that the map offers, if any. */
    val networkLayer: MapLayer? get() = null

    /** The walk circles that the map offers, if any. */
    val walkCircles: WalkCircleSettings? get() = null
}

/** The map's walk circles: whether a switch shows them ([showToggleButton]) and its icon's drawable name. */
class WalkCircleSettings(val showToggleButton: Boolean, val iconResName: String?)
