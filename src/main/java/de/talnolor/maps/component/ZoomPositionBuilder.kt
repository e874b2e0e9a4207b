package de.talnolor.maps.component

import de.talnolor.data.GeoRect

/** Where a map camera moves: a zoom, or an area to show whole (the zoom then follows from it). */
class ZoomPositionBuilder {
    var zoom: Float? = null
        private set
    var bounds: GeoRect? = null
        private set

    fun setZoomValue(zoom: Float?) = apply { this.zoom = zoom }

    fun setBoundsValue(bounds: GeoRect?) = apply { this.bounds = bounds }
}
