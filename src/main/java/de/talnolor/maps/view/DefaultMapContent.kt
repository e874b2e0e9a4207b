package de.talnolor.maps.view

import android.view.View
import app.talnolor.LocationSearchConfiguration
import de.talnolor.data.Location

/** The controls over a map; its [locationSearch] opens the search for a place to show, its [compassView] the map's bearing. */
class DefaultMapContent(val locationSearch: LocationSearch, val compassView: CompassView? = null) {
    /** The view that takes the accessibility focus when the map's content changed. */
    lateinit var accessibilityView: View

    /** The button that turns the live map on and off; its icon tells whether it is on. */
    lateinit var liveMapButton: android.widget.ImageView

    fun interface LocationSearch {
        fun open(configuration: LocationSearchConfiguration, location: Location?)
    }
}
