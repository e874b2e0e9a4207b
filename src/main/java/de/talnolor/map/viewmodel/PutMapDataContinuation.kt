/*
 * Stores the deferred map data under its key in the model's pending requests, which addToMapAsync
 * clears once the data is built.
 */
package de.talnolor.map.viewmodel

import de.talnolor.maps.data.MapData
import kotlinx.coroutines.Deferred

internal fun MapViewModel.putPendingRequest(
    key: Any,
    deferredData: Deferred<MapData>,
) {
    pendingRequests[key] = deferredData
}
