/*
 * Picks the camera mode from map data presence, tablet layout and the last camera event: no map
 * data gives NONE, a tablet layout or a user-started camera move gives FREE, and any other case
 * gives FOLLOW.
 */
package de.talnolor.map.viewmodel

import de.talnolor.maps.events.CameraEvent
import de.talnolor.utils.livedata.Event
import app.talnolor.CameraMode

object CameraModeResolver : (Event<*>?, String?, Boolean?) -> CameraMode {
    override fun invoke(
        event: Event<*>?, mapData: String?, isTabletLayoutActive: Boolean?,
    ): CameraMode = when (mapData) {
        null -> CameraMode.NONE
        else -> when {
            isTabletLayoutActive == true -> CameraMode.FREE
            // a camera move started by the user keeps the camera free
            (event?.peek() as CameraEvent?)?.userInteraction == true -> CameraMode.FREE
            else -> CameraMode.FOLLOW
        }
    }
}
