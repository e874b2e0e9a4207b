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

        fun getStop(index: Int): Stop = stops[index]

        fun isComplete(): Boolean = stops.isNotEmpty()
    }

    var allStops: Stops = Stops(emptyList())

    fun hasStopSequenceLoaded(): Boolean = allStops.size > 0
}
