package de.talnolor.maps

import de.talnolor.data.Location

/** A location shown on the map, and how it is shown. */
class LocationParams(
    val location: Location,
    val type: LocationParamsType,
    val selected: Boolean = false,
    val clusteredLocations: List<Location> = emptyList(),
)

enum class LocationParamsType { NORMAL, CLUSTER, FAVORITE }
