package de.talnolor.haconmap.component

import app.talnolor.MapUpdate
import de.talnolor.haconmap.view.MapView

/** The map engine's component: its [mapView], to which map updates apply. */
class HaconMapComponent(val mapView: MapView) {
    companion object {
        /** Applies [update] to its component's map. */
        @JvmStatic
        fun applyUpdate(update: MapUpdate) = update.change(update.component.mapView)
    }
}
