package app.talnolor

/** The app's wrapper of a Google map. */
object GoogleMapWrapper {
    fun interface TapListener {
        fun onGoogleMapTapped(target: TapTarget?)
    }
}

/** A tapped point of the map. */
typealias TapTarget = com.google.android.gms.maps.model.LatLng
