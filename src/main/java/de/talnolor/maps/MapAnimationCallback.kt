package de.talnolor.maps

/** Told when a camera animation of the map ends. */
fun interface MapAnimationCallback {
    fun onAnimationFinished()
}
