package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoRect
import de.talnolor.data.Location
import de.talnolor.data.TalnolorDataTypes
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Hashtable

/** What a map layer shows: its places. */
interface LayerContent {
    val locations: List<Location>
}

/** The places of a map area. */
class LocationLayerContent(override val locations: List<Location>) : LayerContent

/** An event at [location] that starts at [start] (local date and time, e.g. "2026-12-18T19:30"). */
class MapEvent(val title: String, val start: String, val location: Location)

/** The events of a map area; their places are the layer's places. */
class EventMapContent(val events: List<MapEvent>) : LayerContent {
    override val locations: List<Location> get() = events.map { it.location }.distinctBy { it.x to it.y }

    /** The events at [location]'s place. */
    fun getEventsAt(location: Location): List<MapEvent>? = events.filter { it.location.x == location.x && it.location.y == location.y }
}

/** A layer of a map: its id in the map configuration, its content and how its markers look. */
class MapContentLayer(val id: String, val content: LayerContent, val style: MarkerStyle)

/** A layer shown on the map. */
class LayerEntry(val layer: MapContentLayer)

/**
 * Loads a map layer for an area: "stations" from the map-area URL template (config MAP_AREA_URL),
 * "events" from the events URL template (config EVENTS_URL); both take the area's corners as
 * $(bbox_minx) ... $(bbox_maxy) in microdegrees and the zoom as $(z).
 */
object MapLayerLoader {
    fun load(context: Context, id: String, area: GeoRect, zoom: Int): LayerEntry? {
        val query = LocationQuery().apply {
            boundingBoxMin = area.lowerLeft
            boundingBoxMax = area.upperRight
            zoomLevel = zoom
        }
        return when (id) {
            "stations" -> {
                val locations = UrlLocationProvider(MainConfig.instance.get("MAP_AREA_URL").orEmpty()).fetchLocations(context, query)
                LayerEntry(MapContentLayer(id, LocationLayerContent(locations), MarkerStyle(type = MarkerStyleType.PROD)))
            }
            "events" -> {
                val template = MainConfig.instance.get("EVENTS_URL") ?: return null
                val url = template.replace("$(z)", zoom.toString())
                    .replace("$(bbox_minx)", area.lowerLeft.longitudeE6.toString())
                    .replace("$(bbox_miny)", area.lowerLeft.latitudeE6.toString())
                    .replace("$(bbox_maxx)", area.upperRight.longitudeE6.toString())
                    .replace("$(bbox_maxy)", area.upperRight.latitudeE6.toString())
                val data = HttpRequestTask(context).execute(url, Hashtable(), TalnolorDataTypes.HttpMethod.GET)
                val events = Json.parseToJsonElement(String(data, Charsets.UTF_8)).jsonArray.map {
                    val event = it.jsonObject
                    MapEvent(event["title"]!!.jsonPrimitive.content, event["start"]!!.jsonPrimitive.content, Location(event["location"]!!.jsonPrimitive.content))
                }
                LayerEntry(MapContentLayer(id, EventMapContent(events), MarkerStyle()))
            }
            else -> null
        }
    }
}
