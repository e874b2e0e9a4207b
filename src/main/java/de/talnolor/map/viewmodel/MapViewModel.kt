package de.talnolor.map.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.talnolor.Connection
import app.talnolor.ItemOptions
import app.talnolor.LayerFlags
import app.talnolor.LayerSettings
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
import kotlinx.coroutines.launch
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.talnolor.LayerEntry
import app.talnolor.LineString
import app.talnolor.MapLayerLoader
import app.talnolor.Section
import de.talnolor.data.GeoRect
import de.talnolor.map.screen.MapScreen
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ConcurrentHashMap

/** The map screen's view model: what the map of [mapKey] shows, and the state of its panels. */
class MapViewModel(application: Application) : AndroidViewModel(application) {
    /** Told the stations that the map picks: the start of a route, and one near a tapped point. */
    interface StationListener {
        fun onStartLocation(location: Location)

        fun onNearLocation(location: Location)
    }

    /** Told the stations that the map picks as the start of a route. */
    typealias StartLocationHandler = StationListener

    /** Told a location that the map picks. */
    fun interface LocationListener {
        fun onLocation(location: Location)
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

    /** The map's toggle button (the live map on or off). */
    val toggleLiveData = MutableLiveData(false)
    /** Whether the live map can be shown. */
    val liveMapAvailable = MutableLiveData<Boolean>()

    /** The map's layer switches as they are set. */
    val layerSettings = MutableLiveData<LayerSettings>(LayerFlags(false, false) to null)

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

    /** Told of the stations that taps on the map pick. */
    var stationListener: StationListener? = null

    /** The layers that the map's configuration asks for, with what they show. */
    val layers = MutableLiveData<List<LayerEntry>>()

    /** The routes shown (of a connection or one leg), in drawing order. */
    val routes = MutableLiveData<List<LineString>>(emptyList())

    /** The point the map is asked to centre on. */
    val center = MutableLiveData<GeoPoint>()

    /** Loads the layers of the configuration in [area] at [zoom]. */
    fun loadLayers(area: GeoRect, zoom: Int) {
        val context = getApplication<Application>()
        viewModelScope.launch(Dispatchers.IO) {
            layers.postValue(mapConfiguration.value!!.layers.mapNotNull { MapLayerLoader.load(context, it, area, zoom) })
        }
    }

    fun addJourney(journey: Journey?): Deferred<MapData?> = addToMapAsync(journey!!)

    fun removeJourney(journey: Journey?) = removeFromMap(journey)

    /** Takes [item] off the map: its pending request, its entry and its map data. */
    fun removeFromMap(item: Any?) {
        pendingRequests.remove(item ?: return)?.cancel()
        selectedEntries.value = selectedEntries.value.filterNot { it.request.item == item }.toSet()
        mapDataFlow.value = mapDataFlow.value.filterNot { it.key == item }.toSet()
    }

    /** Shows a connection's [route], centred on its start when [zoom]. */
    fun showConnection(mapData: MapData, zoom: Boolean, route: LineString) {
        routes.value = routes.value!! + route
        if (zoom) center.value = mapData.points.first()
    }

    /** Shows the [route] of one leg, centred on the leg's start when [zoom]. */
    fun showLeg(section: Section, zoom: Boolean, route: LineString) {
        routes.value = routes.value!! + route
        if (zoom) center.value = section.departure.location.geoPoint
    }

    /** Whether a screen shows this model's map (set by [activate]). */
    var isActive = false
        private set

    fun activate() {
        isActive = true
    }

    /** Takes everything off the map: pending requests, entries, map data and routes. */
    fun reset() {
        pendingRequests.values.forEach { it.cancel() }
        pendingRequests.clear()
        selectedEntries.value = emptySet()
        mapDataFlow.value = emptySet()
        routes.value = emptyList()
    }

    fun centerOn(location: Location, animate: Boolean) {
        center.value = location.geoPoint
    }

    /** Shows the middle of [area] (nothing moves without one); with [expand] the map opens full size. */
    fun setMapState(area: GeoRect?, expand: Boolean) {
        area?.let { center.value = GeoPoint((it.lowerLeft.latitudeE6 + it.upperRight.latitudeE6) / 2e6, (it.lowerLeft.longitudeE6 + it.upperRight.longitudeE6) / 2e6) }
        if (expand) expandMap(true)
    }

    companion object {
        /** The map view model of [screen]: one per view-model scope of the activity, for the screen's map configuration. */
        @JvmStatic
        fun forScreen(activity: FragmentActivity, screen: MapScreen?): MapViewModel {
            val arguments = screen?.arguments
            val scope = arguments?.getString(MapScreen.ARG_VIEWMODEL_SCOPE) ?: "default"
            return ViewModelProvider(activity).get("map:$scope", MapViewModel::class.java).also {
                arguments?.getString(MapScreen.ARG_CONFIG_NAME)?.let { name -> it.mapKey = name }
            }
        }
    }
}
