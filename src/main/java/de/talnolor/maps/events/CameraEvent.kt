package de.talnolor.maps.events

/** A move of the map's camera: its zoom (null when not known) and whether the user moved it. */
class CameraEvent(
    val zoom: Float?,
    val userInteraction: Boolean,
    private val centerPoint: de.talnolor.data.GeoPoint? = null,
    private val bearingDegrees: Float? = null,
    private val tiltDegrees: Float? = null,
) {
    /** Where the camera looks, when known. */
    fun getCenter(): de.talnolor.data.GeoPoint? = centerPoint

    fun getBearing(): Float? = bearingDegrees

    fun getTilt(): Float? = tiltDegrees
}
