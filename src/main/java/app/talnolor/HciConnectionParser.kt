package app.talnolor

import de.talnolor.hci.model.HCIConnection
import de.talnolor.hci.model.HCIResult
import de.talnolor.hci.model.HCIServiceResult_Reconstruction
import de.talnolor.hci.model.HCIServiceResult_TripSearch
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Reads connections from HCI TripSearch and Reconstruction results; an error code throws [HciException]. */
class HciConnectionParser {
    private val journeys = HciJourneyParser()

    /** The connections of a search for [request], scrollable by the result's contexts. */
    fun parse(result: HCIResult, request: ConnectionRequest): ConnectionGroup {
        val res = journeys.firstResult(result) as HCIServiceResult_TripSearch
        return ScrollableConnection(request, res.outConL.orEmpty().map(::toConnection), res.outCtxScrF, res.outCtxScrB)
    }

    /** The reconstructed connection; null when the result holds none. */
    fun parse(result: HCIResult): Connection? =
        (journeys.firstResult(result) as HCIServiceResult_Reconstruction).outConL?.firstOrNull()?.let(::toConnection)

    private fun toConnection(con: HCIConnection): Connection {
        val day = LocalDate.parse(con.date, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneId.systemDefault())
        val sections = con.secL.orEmpty().map { sec ->
            val dep = journeys.toStop(sec.dep)
            val arr = journeys.toStop(sec.arr)
            if (sec.type == "JNY") JourneySection(journeys.toJourney(sec.jny), dep, arr) else WalkSection(dep, arr)
        }
        return Connection(sections, DateTime(day.toInstant().toEpochMilli()), con.ctxRecon)
    }
}
