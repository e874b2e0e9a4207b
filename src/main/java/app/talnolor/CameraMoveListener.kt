package app.talnolor

import de.talnolor.maps.events.CameraEvent

/** Told when the map's camera moved. */
fun interface CameraMoveListener {
    fun onCameraMove(event: CameraEvent)
}
