package app.talnolor

import androidx.lifecycle.Lifecycle
import de.talnolor.map.screen.MapScreen

suspend fun MapScreenReadyCoroutine(lifeCycle: Lifecycle, screen: MapScreen) {
    // Tied to Lifecycle.State.DESTROYED. Clears every geometry layer, then the tile layer.
    runInLifecycleState(lifeCycle, Lifecycle.State.DESTROYED) {
        for (controller in screen.geometryLayers) {
            controller.clear()
        }

        val tileLayerController = screen.tileLayerController
        tileLayerController.clear()
    }
}
