/*
 * Turns HCI service results into station board entries and journeys with their stops. Both public
 * methods go through firstResult, which checks the overall error code and then that of the first
 * service frame, and they cast its result to the kind they expect. toJourney and toStop then map
 * the server beans. Stop times count in minutes from the journey's day start in the device's zone.
 */
package app.talnolor

import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.hci.model.HCIJourney
import de.talnolor.hci.model.HCIJourneyStop
import de.talnolor.hci.model.HCIResult
import de.talnolor.hci.model.HCIServiceResult
import de.talnolor.hci.model.HCIServiceResult_JourneyDetails
import de.talnolor.hci.model.HCIServiceResult_StationBoard
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Reads station boards and journeys from HCI results; an error code throws [HciException]. */
class HciJourneyParser {

    /** The board's entries in the server's order: each journey with its stop at the station. */
    fun parseBoard(result: HCIResult): EntryList {
        // A result of another kind throws ClassCastException here.
        val res = firstResult(result) as HCIServiceResult_StationBoard
        return EntryList(res.jnyL.orEmpty().map { JourneyDetails(toJourney(it), toStop(it.stbStop)) })
    }

    /** The journey with its stop sequence. */
    fun parseJourney(result: HCIResult): Journey {
        val jny = (firstResult(result) as HCIServiceResult_JourneyDetails).journey
        return toJourney(jny).apply { allStops = Journey.Stops(jny.stopL.orEmpty().map { toStop(it) }) }
    }

    internal fun firstResult(result: HCIResult): HCIServiceResult {
        // The overall error has no separate text, so its code also serves as the message.
        if (result.err != null && result.err != OK) throw HciException(result.err, result.err)
        // Only the first frame is read, and an empty frame list throws NoSuchElementException.
        val frame = result.svcResL.orEmpty().first()
        if (frame.err != null && frame.err != OK) throw HciException(frame.err, frame.errTxt ?: frame.err)
        return frame.res
    }

    internal fun toJourney(jny: HCIJourney): Journey {
        // The date field is yyyyMMdd and is taken as midnight in the device's zone.
        val day = LocalDate.parse(jny.date, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneId.systemDefault())
        // Without a product, the name is empty and the class is 0.
        return Journey(jny.jid, jny.prod?.name.orEmpty(), jny.prod?.cls ?: 0, jny.dirTxt, DateTime(day.toInstant().toEpochMilli()))
    }

    /**
     * Times become minutes, e.g. 253000 gives 25*60+30 = 1530, and a missing time gives -1.
     */
    internal fun toStop(stop: HCIJourneyStop) = Stop(
        Location().apply {
            name = stop.loc.name.orEmpty()
            type = 1
            x = stop.loc.crd?.x ?: 0
            y = stop.loc.crd?.y ?: 0
            // The external id wins over lid when both are present.
            id = stop.loc.extId ?: stop.loc.lid
        },
        minutes(stop.aTimeS), minutes(stop.dTimeS)
    )

    /** "HHmmss" (HH may pass 23) as minutes after the day's start; -1 when absent. */
    private fun minutes(time: String?): Int = time?.let { it.substring(0, it.length - 4).toInt() * 60 + it.substring(it.length - 4, it.length - 2).toInt() } ?: -1

    private companion object {
        const val OK = "OK"
    }
}
