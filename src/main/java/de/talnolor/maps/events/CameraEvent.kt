package de.talnolor.maps.events

/** A move of the map's camera: its zoom (null when not known) and whether the user moved it. */
class CameraEvent(val zoom: Float?, val userInteraction: Boolean)
