package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Location
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A board request of a location: at [time] (null for now), departures or arrivals; of one [journey] when set. */
class SearchParams(val location: Location, val time: DateTime?, val departure: Boolean, val journey: Journey? = null) {
    /** The board's station. */
    val start: Location get() = location

    /** The request as JSON text, for a screen's arguments. */
    fun requestParams(): String = buildJsonObject {
        put("location", location.locationAsString)
        time?.let { put("time", it.fields.millis) }
        put("departure", departure)
    }.toString()
}
