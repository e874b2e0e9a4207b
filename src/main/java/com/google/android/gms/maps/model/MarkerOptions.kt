package com.google.android.gms.maps.model

/**
 * Stand-ins for play-services-maps' MarkerOptions/CircleOptions and Marker/Circle (not served). Unlike the
 * real builders, the options are plain properties; a Marker or Circle is the options a map drew.
 */
class MarkerOptions {
    var icon: BitmapDescriptor? = null
    var anchorU = 0.5f
    var anchorV = 1f
    var flat = false
    var zIndex = 0f
    var visible = true
    var rotation = 0f
    var position: LatLng? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
}

class CircleOptions {
    var center: LatLng? = null
    var radius = 0.0
    var fillColor = 0
    var strokeColor = 0xFF000000.toInt()
    var strokeWidth = 10f
    var zIndex = 0f
    var visible = true
}

class Marker(@JvmField val options: MarkerOptions, private val onRemove: (Marker) -> Unit) {
    var rotation by options::rotation
    var isVisible by options::visible
    var position: LatLng?
        get() = options.position
        set(value) {
            options.position(value!!)
        }

    fun remove() = onRemove(this)
}

class Circle(@JvmField val options: CircleOptions, private val onRemove: (Circle) -> Unit) {
    var center by options::center
    var radius by options::radius
    var isVisible by options::visible

    fun remove() = onRemove(this)
}
