package de.talnolor.map.viewmodel

import androidx.lifecycle.ViewModel
import de.talnolor.data.Location

/** The map screen's view model. */
class MapViewModel : ViewModel() {
    /** Told the stations that the map picks: the start of a route, and one near a tapped point. */
    interface StationListener {
        fun onStartLocation(location: Location)

        fun onNearLocation(location: Location)
    }
}
