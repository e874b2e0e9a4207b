package de.talnolor.maps.listener

import com.google.android.gms.maps.model.LatLng
import de.talnolor.maps.events.LocationGeoEvent

/** Told of taps on the map: on a location, or elsewhere. */
interface MapEventCallback {
    fun onLocationClicked(event: LocationGeoEvent)

    fun onMapClicked(target: LatLng?)

    /** The map is ready; a callback that does not wait for it does nothing. */
    fun onMapReady() {}
}
