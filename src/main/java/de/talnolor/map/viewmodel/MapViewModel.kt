package de.talnolor.map.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.talnolor.Connection
import app.talnolor.ItemOptions
import app.talnolor.MapDataEntry
import app.talnolor.MapEntry
import app.talnolor.MapItemRequest
import de.talnolor.data.GeoPoint
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.data.MapData
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap

/** The map screen's view model: what the map of [mapKey] shows, and the state of its panels. */
class MapViewModel(application: Application) : AndroidViewModel(application) {
    /** Told the stations that the map picks: the start of a route, and one near a tapped point. */
    interface StationListener {
        fun onStartLocation(location: Location)

        fun onNearLocation(location: Location)
    }

    var mapKey: String = "default"

    /** The items shown on the map, in the order they were added. */
    val selectedEntries = MutableStateFlow<Set<MapEntry>>(emptySet())

    /** Items being added, by key. */
    val pendingRequests: MutableMap<Any, Deferred<MapData?>> = ConcurrentHashMap()

    /** Map data kept by key. */
    val mapDataFlow = MutableStateFlow<Set<MapDataEntry>>(emptySet())

    /** The points marked with walk circles. */
    val markItems = MutableStateFlow<List<GeoPoint>>(emptyList())

    val mapConfiguration: LiveData<MapConfiguration> by lazy { MutableLiveData(loadMapConfiguration()) }
    val locationSearchVisible = MutableLiveData<Boolean>()
    val settingsScreenVisible = MutableLiveData<Boolean>()
    val tabletLayoutActive = MutableLiveData<Boolean>()

    /** Whether the map is expanded over the screen it is part of. */
    val mapExpanded = MutableLiveData(false)

    fun expandMap(expanded: Boolean) {
        mapExpanded.value = expanded
    }

    /** The points of [request]'s item, or null when it has none to show. */
    fun createMapData(request: MapItemRequest): MapData? {
        val points = when (val item = request.item) {
            is Location -> listOf(item.geoPoint)
            is Connection -> (0 until item.sectionCount).flatMap { index ->
                item.getSection(index).let { listOf(it.departure.location.geoPoint, it.arrival.location.geoPoint) }
            }
            is Journey -> (0 until item.allStops.size).map { item.allStops.getStop(it).location.geoPoint }
            else -> emptyList()
        }
        return if (points.isEmpty()) null else MapData(points)
    }

    /** Shows [item] on the map; the result is its map data, or null when it has none. */
    fun addToMapAsync(item: Any, options: ItemOptions = ItemOptions()): Deferred<MapData?> {
        val deferred = viewModelScope.async(start = CoroutineStart.LAZY) { addToMapAsync(item, options, this@MapViewModel) }
        pendingRequests[item] = deferred
        deferred.start()
        return deferred
    }
}
