package app.talnolor

import com.google.android.gms.maps.model.LatLng

/** The app's wrapper of a Google map. */
object GoogleMapWrapper {
    fun interface TapListener {
        fun onGoogleMapTapped(target: LatLng?)
    }
}
