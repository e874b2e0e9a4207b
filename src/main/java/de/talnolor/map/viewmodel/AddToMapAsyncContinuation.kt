/*
 * Turns one keyed request into map data, adds it to the model's selected entries and clears the
 * key from the pending requests on both returning paths.
 */
package de.talnolor.map.viewmodel

import de.talnolor.maps.data.MapData
import app.talnolor.ItemOptions
import app.talnolor.MapEntry
import app.talnolor.MapItemRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.addToMapAsync(
    key: Any,
    options: ItemOptions,
    model: MapViewModel
): MapData? {
    val request = MapItemRequest(key, options)
    val data = model.createMapData(request) ?: return null.also { model.pendingRequests.remove(key) }
    // A cancelled scope skips the emit, but the key is still cleared below.
    if (isActive) {
        model.selectedEntries.emit(
            model.selectedEntries.value
                .plus(MapEntry(request, data))
        )
    }
    model.pendingRequests.remove(key)
    return data
}
