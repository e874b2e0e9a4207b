/*
 * Collects the map view model's marker items, the application and the camera zoom, then calls
 * loadCameraPoints on the default dispatcher with the walk-circle state and the given points.
 */
package app.talnolor

import android.app.Application
import de.talnolor.data.GeoPoint
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.events.CameraEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CameraEventDispatchJob(private val model: MapViewModel,
                                      private val scope: WalkCircleState,
                                      private val event: CameraEvent,
                                      private val points: List<GeoPoint>) {
    suspend fun run() {
        val markItems = model.markItems
        val application = model.getApplication<Application>()
        // A camera event without a zoom passes -1, and toInt truncates a zoom such as 12.7 to 12.
        val zoom = event.zoom?.toInt() ?: -1
        withContext(Dispatchers.Default) {
            loadCameraPoints(scope, markItems, zoom, application, points)
        }
    }
}
