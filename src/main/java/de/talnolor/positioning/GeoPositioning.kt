package de.talnolor.positioning

import de.talnolor.data.GeoPoint

/** A position fix of the device: its point, accuracy in metres (if known) and time. */
class GeoPositioning(val point: GeoPoint, val accuracy: Float?, val time: Long) {
    /** The fix's point, by its other name. */
    val coordinate: GeoPoint get() = point

    /** Latitude in microdegrees. */
    val latitude: Int get() = point.latitudeE6

    /** Longitude in microdegrees. */
    val longitude: Int get() = point.longitudeE6

    val latitudeDouble: Double get() = point.latitudeE6 / 1e6

    val longitudeDouble: Double get() = point.longitudeE6 / 1e6
}
