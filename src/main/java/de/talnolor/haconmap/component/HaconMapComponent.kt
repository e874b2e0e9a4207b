package de.talnolor.haconmap.component

import app.talnolor.MapUpdate
import de.talnolor.haconmap.view.MapView

/** The map engine's component: its [mapView], to which map updates apply. */
class HaconMapComponent(val mapView: MapView) {
    /** Changes that wait for the map; [applyPendingChanges] makes them. */
    val pendingChanges = mutableListOf<(MapView) -> Unit>()

    companion object {
        /** Makes the changes that wait for [component]'s map, once each. */
        @JvmStatic
        fun applyPendingChanges(component: HaconMapComponent) {
            val changes = component.pendingChanges.toList()
            component.pendingChanges.clear()
            changes.forEach { it(component.mapView) }
        }

        /** Applies [update] to its component's map. */
        @JvmStatic
        fun applyUpdate(update: MapUpdate) = update.change(update.component.mapView)
    }
}
