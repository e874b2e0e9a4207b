package de.talnolor.maps.marker

/** The part of the map that holds a shape's drawn objects. */
interface MapShapeComponent

/** A shape on a map of type [T], drawn by its [mapObjectComponent]. */
interface MapShapeWrapper<T> {
    val mapObjectComponent: MapShapeComponent
}
