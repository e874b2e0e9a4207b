package de.talnolor.maps.data

import de.talnolor.data.GeoPoint

/** What the map draws for one item: its points in order (a single point for a place). */
class MapData(val points: List<GeoPoint>)
