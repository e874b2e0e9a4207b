package de.talnolor.data

import app.talnolor.DateTime

/**
 * A trip of a line: its [id] on the server, line [name], [productClass] bit, [destination] and the
 * start of its [day]. [allStops] holds its stop sequence once loaded (empty before).
 */
class Journey(val id: String, val name: String, val productClass: Int, val destination: String?, val day: DateTime) {
    /** The stops of a journey, in order. */
    class Stops(private val stops: List<Stop>) {
        val size: Int get() = stops.size

        /** The start of the journey's day, in milliseconds since the epoch. */
        var dayStart = 0L

        /** The stop the journey is at or goes to next, by the clock; null once it has arrived at its last stop. */
        fun getCurrentStop(): Stop? {
            val minutes = (System.currentTimeMillis() - dayStart) / 60000
            return stops.firstOrNull { maxOf(it.arrivalTime, it.departureTime) >= minutes }
        }

        fun getStop(index: Int): Stop = stops[index]

        fun isComplete(): Boolean = stops.isNotEmpty()
    }

    var allStops: Stops = Stops(emptyList())
        set(value) {
            value.dayStart = day.fields.millis
            field = value
        }

    /** Pictures of the journey (such as its vehicle), by URL. */
    var imageUrls: List<String> = emptyList()

    fun hasStopSequenceLoaded(): Boolean = allStops.size > 0
}
