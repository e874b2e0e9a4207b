package de.talnolor.googlemap.component

import app.talnolor.TapTarget

/** The map component over a Google map; keeps the targets tapped on it. */
class GoogleMapComponent {
    val tapped = ArrayList<TapTarget?>()

    companion object {
        /** Handles a tap on the map at [target]. */
        @JvmStatic
        fun handleTap(component: GoogleMapComponent, target: TapTarget?) {
            component.tapped.add(target)
        }
    }
}
