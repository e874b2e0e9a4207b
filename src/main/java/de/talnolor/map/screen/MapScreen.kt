package de.talnolor.map.screen

import app.talnolor.BaseScreenFragment

/**
 * A screen with a map. The map renderer is not part of this build: the layers are plain holders of
 * what the screen put on the map.
 */
open class MapScreen : BaseScreenFragment() {
    /** The layers of routes, areas and markers. */
    val geometryLayers = ArrayList<MapLayerController>()

    /** The layer of map tiles. */
    val tileLayerController = MapLayerController()
}

/** One layer of the map: the shapes on it. */
class MapLayerController {
    val shapes = ArrayList<Any>()

    fun clear() = shapes.clear()
}
