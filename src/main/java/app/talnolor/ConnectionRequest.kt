package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.data.request.options.model.RequestOption

/** The request that a planner screen edits. */
typealias ConnectionRequestParams = ConnectionRequest

/**
 * A connection request of the planner: from [origin] to [destination] departing at [date]; or the
 * connection named by the reconstruction context [journeyKey]; or around an attached [journey].
 */
class ConnectionRequest(
    var origin: Location? = null,
    var destination: Location? = null,
    var date: DateTime = DateTime(),
) : OptionsState() {
    var journey: Journey? = null

    /** The stop of [journey] where the request starts. */
    var stop: de.talnolor.data.Stop? = null
    var journeyKey: String? = null

    /** Journey filters: mode 2 keeps given [filterKeys]. */
    var filterMode = 0
    var filterKeys: MutableList<String>? = null

    /** Whether [date] is the time of departure (else of arrival). */
    var isDeparture = true

    /** The connection options of the app (AppConfig). */
    override fun getRequestOptions(): Map<String, RequestOption> =
        MainConfig.instance.getConnectionOptions().mapNotNull { (key, definition) ->
            definition?.let { RequestOption.fromDefinition(key, it) }?.let { key to it }
        }.toMap()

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
        it.optionValues.putAll(optionValues)
        it.products = products
    }

    /** [time] is the departure (mode 0) or arrival (mode 1) time. */
    constructor(start: Location?, destination: Location?, time: DateTime, mode: Int) : this(start, destination, time) {
        this.mode = mode
    }

    constructor(other: ConnectionRequest) : this(other.origin, other.destination, other.date) {
        mode = other.mode
        setVias(other.vias)
        other.viaStays.copyInto(viaStays)
        optionValues.putAll(other.optionValues)
        products = other.products
    }

    var start: Location?
        get() = origin
        set(value) {
            origin = value
        }
    val time: DateTime get() = date
    var mode = 0
    var vias: List<Location> = emptyList()
        private set
    /** The places the connection must not pass. */
    val antiVias = arrayOfNulls<Location>(AntiViaConfig.DEFAULT.getMaxCount())
    /** The minutes stayed at each via. */
    var viaStays = IntArray(0)
        private set

    fun setTime(time: DateTime, keepTime: Boolean) = applyDate(time, keepTime)

    fun setVias(vias: List<Location>) {
        this.vias = vias.toList()
        viaStays = viaStays.copyOf(vias.size)
    }

    companion object {
        /** The request of the connection that the reconstruction context [key] names. */
        @JvmStatic
        fun fromReconstructionKey(key: String?) = ConnectionRequest().apply { journeyKey = key }
    }
}
