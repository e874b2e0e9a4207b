package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Location

/**
 * A connection request of the planner: from [origin] to [destination] departing at [date]; or the
 * connection named by the reconstruction context [journeyKey]; or around an attached [journey].
 */
class ConnectionRequest(
    var origin: Location? = null,
    var destination: Location? = null,
    var date: DateTime = DateTime(),
) {
    var journey: Journey? = null
    var journeyKey: String? = null

    /** Journey filters: mode 2 keeps given [filterKeys]. */
    var filterMode = 0
    var filterKeys: MutableList<String>? = null

    /** Takes the day of [date]; with [keepTime] the request's time of day stays, else the time is taken too. */
    fun applyDate(date: DateTime, keepTime: Boolean) {
        if (!keepTime) {
            this.date = DateTime(date.fields.millis)
            return
        }
        val zone = java.time.ZoneId.systemDefault()
        val time = java.time.Instant.ofEpochMilli(this.date.fields.millis).atZone(zone).toLocalTime()
        val day = java.time.Instant.ofEpochMilli(date.fields.millis).atZone(zone).toLocalDate()
        this.date = DateTime(day.atTime(time).atZone(zone).toInstant().toEpochMilli())
    }

    /** A copy with other ends. */
    fun copy(origin: Location?, destination: Location?) = ConnectionRequest(origin, destination, date).also {
        it.journey = journey
        it.journeyKey = journeyKey
        it.filterMode = filterMode
        it.filterKeys = filterKeys
    }

    companion object {
        /** The request of the connection that the reconstruction context [key] names. */
        @JvmStatic
        fun fromReconstructionKey(key: String?) = ConnectionRequest().apply { journeyKey = key }
    }
}
