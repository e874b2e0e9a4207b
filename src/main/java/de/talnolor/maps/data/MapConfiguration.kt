package de.talnolor.maps.data

/** The settings of one map: which of its panels it offers. */
interface MapConfiguration {
    val isLocationSearchEnabled: Boolean
    val isSettingsScreenEnabled: Boolean
}
