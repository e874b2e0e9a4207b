/*
 * Passes runInLifecycleState a block, tied to DESTROYED, that clears each geometry layer
 * controller and then the tile layer controller.
 */
package app.talnolor

import androidx.lifecycle.Lifecycle
import de.talnolor.map.screen.MapScreen

suspend fun MapScreenReadyCoroutine(lifecycle: Lifecycle, screen: MapScreen) {
    runInLifecycleState(lifecycle, Lifecycle.State.DESTROYED) {
        for (controller in screen.geometryLayers) {
            controller.clear()
        }

        screen.tileLayerController.clear()
    }
}
