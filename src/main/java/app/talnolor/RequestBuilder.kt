package app.talnolor

import de.talnolor.data.Location
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_TripSearch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Builds HCI connection searches (TripSearch) in the app's [language] and interface version [clientId]; [resultParser] reads their answers. */
class RequestBuilder(
    private val clientId: String?,
    private val language: String,
    private val authConfig: String?,
    private val clientConfig: String?,
    private val mapConfig: String?,
    private val locationConfig: String?,
    @Suppress("UNUSED_PARAMETER") extra: Any?,
) {
    val resultParser = HciConnectionParser()

    /** The search of [request]; a scroll [token] asks for the earlier or later connections it names instead. */
    fun buildSearch(request: ConnectionRequest, token: String?): HCIRequest =
        tripSearch(request.origin, request.destination, request.date, token, request)

    /**
     * A search for the rest of [connection] from the start of section [sectionIndex] on: a later
     * departure there, or with [backward] an earlier one. [positionId] is not used by TripSearch.
     */
    fun buildPartialSearch(request: ConnectionRequest, connection: Connection, sectionIndex: Int, backward: Boolean, @Suppress("UNUSED_PARAMETER") positionId: Int): HCIRequest {
        val section = connection.getSection(sectionIndex)
        val at = connection.date.fields.millis + section.departure.departureTime * 60_000L
        val day = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault())
        val context = (if (backward) "E@" else "L@") + (day.toLocalDate().toEpochDay() * 1440 + day.hour * 60 + day.minute + if (backward) 0 else 1)
        return tripSearch(section.departure.location, request.destination ?: connection.arrival.location, DateTime(at), context, request)
    }

    /** The option "maxChanges" of [options] limits the changes; a negative value allows any. */
    private fun tripSearch(origin: Location?, destination: Location?, date: DateTime, token: String?, options: ConnectionRequest): HCIRequest {
        val at = Instant.ofEpochMilli(date.fields.millis).atZone(ZoneId.systemDefault())
        return request(HCIServiceMethod.TRIP_SEARCH, HCIServiceRequest_TripSearch().apply {
            setDepLocL(listOfNotNull(origin?.let(::hciLocation)))
            setArrLocL(listOfNotNull(destination?.let(::hciLocation)))
            setOutDate(at.format(DateTimeFormatter.BASIC_ISO_DATE).take(8))
            setOutTime(at.format(DateTimeFormatter.ofPattern("HHmmss")))
            setCtxScr(token)
            setMaxChg((options.getOptionValue("maxChanges") as? Number)?.toInt()?.takeIf { it >= 0 })
        })
    }

    internal fun request(method: HCIServiceMethod, req: HCIServiceRequest) = HCIRequest().apply {
        setVer(clientId)
        setLang(language)
        setSvcReqL(listOf(HCIServiceRequestFrame().apply { setMeth(method); setReq(req) }))
    }

    /** A place without an id (such as the device position) goes by its coordinates. */
    private fun hciLocation(location: Location) = HCILocation().apply {
        extId = location.id
        name = location.name
        if (location.id == null) crd = de.talnolor.hci.model.HCICoord().apply { x = location.x; y = location.y }
    }
}
