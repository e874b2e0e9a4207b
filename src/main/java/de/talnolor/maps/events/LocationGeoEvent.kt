package de.talnolor.maps.events

import de.talnolor.data.Location
import de.talnolor.maps.LocationParams

/** A tap on a location of the map. */
class LocationGeoEvent(val location: Location, val params: LocationParams)
