package de.talnolor.data

import java.io.Serializable

/**
 * A place: a station (type 1), address (2), point of interest (4) or the device position (98).
 * [x] is the longitude and [y] the latitude, both in microdegrees.
 */
class Location() : Serializable {
    var name: String = ""
    var type: Int = 0
    var x: Int = 0
    var y: Int = 0
    /** The backend's id of the place, if it has one. */
    var id: String? = null
    @get:JvmName("isToRefine")
    var refine: Boolean = false
    var wasCurrentPosition: Boolean = false
    var accuracyInMeters: Int? = null
    /** The product classes that serve the place, one entry per class. */
    var products: List<Product> = emptyList()
    /** The colours of the place's own icon, if the backend gives them. */
    var icon: LocationIcon? = null
    /** The product classes that serve the station, as a bit mask; 0 when not known. */
    var productMask: Int = 0

    constructor(name: String, x: Int, y: Int) : this() {
        this.name = name
        this.x = x
        this.y = y
    }

    /** [text] is a location in the form of [locationAsString], or else a plain name. */
    constructor(text: String) : this() {
        if (text.startsWith("A=") && text.contains("@O=")) {
            for (part in text.split('@')) {
                val value = part.substringAfter('=', "")
                when (part.substringBefore('=')) {
                    "A" -> type = value.toIntOrNull() ?: 0
                    "O" -> name = value
                    "X" -> x = value.toIntOrNull() ?: 0
                    "Y" -> y = value.toIntOrNull() ?: 0
                    "L" -> id = value
                }
            }
        } else {
            name = text
        }
    }

    val geoPoint: GeoPoint
        get() = GeoPoint(y / 1e6, x / 1e6)

    /** The location as one string, e.g. "A=1@O=Central@X=9000000@Y=47000000@L=8000001@". */
    val locationAsString: String
        get() = "A=$type@O=$name@X=$x@Y=$y@" + (id?.let { "L=$it@" } ?: "")

    companion object {
        @JvmStatic
        fun createLocation(text: String?): Location? = text?.let { Location(it) }
    }
}
