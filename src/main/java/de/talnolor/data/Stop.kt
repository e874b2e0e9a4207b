package de.talnolor.data

/**
 * A stop of a journey: its place and its planned times in minutes after the start of the journey's
 * day (-1 where the journey does not arrive or depart). Realtime times are -1 when not known.
 */
class Stop(
    val location: Location,
    val arrivalTime: Int,
    val departureTime: Int,
    val rtArrivalTime: Int = -1,
    val rtDepartureTime: Int = -1,
    val arrivalPlatform: String? = null,
    val departurePlatform: String? = null,
    val isArrivalCanceled: Boolean = false,
    val isDepartureCanceled: Boolean = false,
    val arrivalDelayColor: Int = 0,
    val departureDelayColor: Int = 0,
    val messages: List<app.talnolor.Message> = emptyList(),
) {
    fun hasArrivalApproxDelay(): Boolean = false

    fun hasDepartureApproxDelay(): Boolean = false
}
