package de.talnolor.maps.data

/** The settings of one map: which of its panels it offers, and its layers. */
interface MapConfiguration {
    val isLocationSearchEnabled: Boolean
    val isSettingsScreenEnabled: Boolean

    /** The ids of the layers that the map shows ("stations", "events"). */
    val layers: List<String>
}
