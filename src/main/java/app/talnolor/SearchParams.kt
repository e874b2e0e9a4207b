package app.talnolor

import de.talnolor.data.Location
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A board request of a location: at [time] (null for now), departures or arrivals. */
class SearchParams(val location: Location, val time: DateTime?, val departure: Boolean) {
    /** The request as JSON text, for a screen's arguments. */
    fun requestParams(): String = buildJsonObject {
        put("location", location.locationAsString)
        time?.let { put("time", it.fields.millis) }
        put("departure", departure)
    }.toString()
}
