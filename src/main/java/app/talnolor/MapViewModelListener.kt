package app.talnolor

import de.talnolor.map.viewmodel.MapViewModel

/** A screen that puts its own items on a map: told when the map's view model is attached and detached. */
interface MapViewModelListener {
    /** Returns whether the screen put its items on the map. */
    fun attachMapModel(model: MapViewModel?): Boolean

    fun detachMapModel(model: MapViewModel?)
}
