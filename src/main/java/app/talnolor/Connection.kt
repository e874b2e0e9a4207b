package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Stop

/**
 * A connection: its sections in travel order on its [date] (the start of its day; section times are
 * minutes after it), and the server context that rebuilds it ([reconstructionKey]).
 */
class Connection(private val sections: List<Section>, val date: DateTime = DateTime(), val reconstructionKey: String? = null) : BookingTarget, ConnectionPart {
    val sectionCount: Int get() = sections.size

    fun getSection(index: Int): Section = sections[index]

    /** Where and when the connection starts, and where and when it ends. */
    override val departure: Stop get() = sections.first().departure
    override val arrival: Stop get() = sections.last().arrival

    override val distance: Int get() = sections.sumOf { it.distance }

    /** CANCEL when a stop is cancelled, DELAY when a realtime time is later than planned, INTIME when realtime times exist, else NOINFO. */
    fun getProblemState(): de.talnolor.data.TalnolorDataTypes.ProblemState {
        val stops = sections.flatMap { listOf(it.departure, it.arrival) }
        if (stops.any { it.isDepartureCanceled || it.isArrivalCanceled }) return de.talnolor.data.TalnolorDataTypes.ProblemState.CANCEL
        val known = stops.flatMap { listOf(it.rtDepartureTime to it.departureTime, it.rtArrivalTime to it.arrivalTime) }.filter { it.first >= 0 && it.second >= 0 }
        return when {
            known.isEmpty() -> de.talnolor.data.TalnolorDataTypes.ProblemState.NOINFO
            known.any { it.first > it.second } -> de.talnolor.data.TalnolorDataTypes.ProblemState.DELAY
            else -> de.talnolor.data.TalnolorDataTypes.ProblemState.INTIME
        }
    }

    /** Its overview row's state: its sections shown ([expanded]); a refresh of it running (null: not known). */
    var expanded = false
    var refreshing: Boolean? = null

    /** The backend's connections name no alternatives. */
    fun getAlternatives() = de.talnolor.data.TalnolorDataTypes.Alternatives.NONE
}

/** A section of a connection from [departure] to [arrival]. */
open class Section(override val departure: Stop, override val arrival: Stop) : BookingTarget, ConnectionPart {
    override val distance: Int get() = metresBetween(departure.location, arrival.location)

    /** Push alerts can be set for rides only. */
    open val isSubscribable: Boolean get() = false
}

/** A ride on [journey]. */
class JourneySection(val journey: Journey, departure: Stop, arrival: Stop) : Section(departure, arrival) {
    override val isSubscribable: Boolean get() = true

    val name: String get() = journey.name
    val destination: String? get() = journey.destination
}

/** A walk between two places. */
class WalkSection(departure: Stop, arrival: Stop) : Section(departure, arrival)

/** What a booking takes the customer along: a whole connection or one of its sections. */
interface BookingTarget
