package app.talnolor

import de.talnolor.data.Location
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_JourneyDetails
import de.talnolor.hci.model.HCIServiceRequest_StationBoard
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Builds the HCI station board and journey details requests. */
object HciJourneyRequests {

    /** The departures (or arrivals) at [station] from [time] (device zone) on, at most [maxJourneys]. */
    fun stationBoard(station: Location, departures: Boolean, time: DateTime, maxJourneys: Int): HCIRequest {
        val at = Instant.ofEpochMilli(time.fields.millis).atZone(ZoneId.systemDefault())
        val req = HCIServiceRequest_StationBoard().apply {
            setStbLoc(HCILocation().apply { extId = station.id; name = station.name })
            setType(if (departures) "DEP" else "ARR")
            setDate(at.format(DateTimeFormatter.BASIC_ISO_DATE).take(8))
            setTime(at.format(DateTimeFormatter.ofPattern("HHmmss")))
            setMaxJny(maxJourneys)
        }
        return request(HCIServiceMethod.STATION_BOARD, req)
    }

    /** The stops of the journey with the server id [journeyId]. */
    fun journeyDetails(journeyId: String): HCIRequest =
        request(HCIServiceMethod.JOURNEY_DETAILS, HCIServiceRequest_JourneyDetails().apply { setJid(journeyId) })

    private fun request(method: HCIServiceMethod, req: de.talnolor.hci.model.HCIServiceRequest) = HCIRequest().apply {
        setSvcReqL(listOf(HCIServiceRequestFrame().apply { setMeth(method); setReq(req) }))
    }
}
