package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Stop

/**
 * A connection: its sections in travel order on its [date] (the start of its day; section times are
 * minutes after it), and the server context that rebuilds it ([reconstructionKey]).
 */
class Connection(private val sections: List<Section>, val date: DateTime = DateTime(), val reconstructionKey: String? = null) : BookingTarget {
    val sectionCount: Int get() = sections.size

    fun getSection(index: Int): Section = sections[index]

    /** Where and when the connection starts, and where and when it ends. */
    val departure: Stop get() = sections.first().departure
    val arrival: Stop get() = sections.last().arrival
}

/** A section of a connection from [departure] to [arrival]. */
open class Section(val departure: Stop, val arrival: Stop) : BookingTarget

/** A ride on [journey]. */
class JourneySection(val journey: Journey, departure: Stop, arrival: Stop) : Section(departure, arrival)

/** A walk between two places. */
class WalkSection(departure: Stop, arrival: Stop) : Section(departure, arrival)

/** What a booking takes the customer along: a whole connection or one of its sections. */
interface BookingTarget
