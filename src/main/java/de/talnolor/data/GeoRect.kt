package de.talnolor.data

import java.io.Serializable

/** A map area between its lower-left and upper-right corners. */
data class GeoRect(val lowerLeft: GeoPoint, val upperRight: GeoPoint) : Serializable
