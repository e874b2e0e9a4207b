package app.talnolor

/** The app's wrapper of a Google map. */
object GoogleMapWrapper {
    fun interface TapListener {
        fun onGoogleMapTapped(target: TapTarget?)
    }
}

/** A tapped point of the map. */
class TapTarget(val latitude: Double, val longitude: Double)
