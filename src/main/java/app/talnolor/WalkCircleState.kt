package app.talnolor

import android.app.Application
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoPoint
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The walk circles of the map: whether they show, their walking time in minutes ([value]) and the
 * quick-selection button that switches them.
 */
class WalkCircleState(val enabled: Boolean, val value: Int?, private val quickSelection: QuickSelectionItem?) {
    /** A button of the map's quick-selection bar. */
    class QuickSelectionItem(val isEnabled: Boolean)

    fun quickSelectionItem(): QuickSelectionItem? = quickSelection
}

/**
 * Marks the camera's [points] with walk circles: all of them while the circles show and the zoom is
 * unknown (-1) or at least the configured MAP_WALK_CIRCLE_MIN_ZOOM, else none.
 */
fun loadCameraPoints(
    state: WalkCircleState,
    markItems: MutableStateFlow<List<GeoPoint>>,
    zoom: Int,
    application: Application,
    points: List<GeoPoint>,
) {
    val minZoom = MainConfig.instance.get("MAP_WALK_CIRCLE_MIN_ZOOM")?.toIntOrNull() ?: 0
    markItems.value = if (state.enabled && (zoom < 0 || zoom >= minZoom)) points else emptyList()
}
