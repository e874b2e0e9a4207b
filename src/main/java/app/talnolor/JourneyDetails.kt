package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Stop

/** An entry of a station board: a [journey] and its [stop] at the board's station. */
class JourneyDetails(val journey: Journey, val stop: Stop, val lineStatus: LineStatus? = null) {
    val productClass: Int get() = journey.productClass

    /** The start of the journey's day; the stop's times count from it. */
    val dayDate: DateTime get() = journey.day
}

/** The entries of a station board, in time order. */
class EntryList(val entries: List<JourneyDetails>) {
    val size: Int get() = entries.size

    fun get(index: Int): JourneyDetails = entries[index]
}
