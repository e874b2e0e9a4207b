package de.talnolor.googlemap.component

import de.talnolor.maps.MapAnimationCallback

/** Tells [callback] that the camera [move] ended (finished or cancelled). */
class AnimationFinishListener(val move: GoogleMapComponent.CameraMove, private val callback: MapAnimationCallback?) {
    fun onFinished(completed: Boolean) {
        callback?.onAnimationFinished()
    }
}
