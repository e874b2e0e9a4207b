package de.talnolor.maps.floorchooser

/** Picks the floor shown on an indoor map. */
object FloorChooser {
    /** Listens to the floor chooser; no member of it is called yet. */
    interface Listener
}
