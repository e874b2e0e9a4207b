package de.talnolor.maps.view

import app.talnolor.LocationSearchConfiguration
import de.talnolor.data.Location

/** The controls over a map; its [locationSearch] opens the search for a place to show. */
class DefaultMapContent(val locationSearch: LocationSearch) {
    fun interface LocationSearch {
        fun open(configuration: LocationSearchConfiguration, location: Location?)
    }
}
