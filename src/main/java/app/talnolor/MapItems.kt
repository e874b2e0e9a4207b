package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.maps.data.MapData
import java.lang.ref.WeakReference

/** How an item is put on the map; [flag] marks a journey shown only as a hint (not a selection). */
data class ItemOptions(val flag: Boolean = false)

/** A request to show [item] (a Location, Connection or Journey) on the map. */
data class MapItemRequest(val item: Any, val options: ItemOptions)

/** An item shown on the map with its map data. */
data class MapEntry(val request: MapItemRequest, val data: MapData)

/** Map data kept under [key]. */
data class MapDataEntry(val key: Any, val mapData: MapData)

/** The connection and the journey selected on the map, with their map data. */
class SelectionState(
    val connection: Connection?,
    val connectionData: WeakReference<MapData>?,
    val journey: Journey?,
    val journeyData: WeakReference<MapData>?,
)

/** How the camera moves: not at all (nothing shown), freely (user or tablet) or following the data. */
enum class CameraMode { NONE, FREE, FOLLOW }
