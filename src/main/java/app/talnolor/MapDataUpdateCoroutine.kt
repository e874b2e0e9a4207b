package app.talnolor

import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.data.MapData

suspend fun MapDataUpdateCoroutine(
    mapViewModel: MapViewModel,
    mapInfo: MapDataEntry,
    dataTransform: (MapData) -> MapData
) {
    val mapDataFlow = mapViewModel.mapDataFlow
    val currentMapData = mapViewModel.mapDataFlow.value
    // The transform applies to the entry's own mapData, not the flow's value. The result replaces
    // the entry in the current flow value.
    val updatedMapData = dataTransform(mapInfo.mapData)

    mapDataFlow.emit(currentMapData - mapInfo + mapInfo.copy(mapData = updatedMapData))
}
