package app.talnolor

import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.data.TalnolorDataTypes
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A part of a connection (a section or the whole): its ends, duration in minutes and distance in metres. */
interface ConnectionPart {
    val departure: Stop
    val arrival: Stop

    /** Minutes from the planned departure to the planned arrival. */
    val duration: Int get() = arrival.arrivalTime - departure.departureTime

    /** The straight distance between the stops of the part, in metres. */
    val distance: Int
}

/** A section that carries a ride, as the details screen names it. */
typealias ConnectionSection = JourneySection

/** The getter-style names that the decompiled callers use for the parts' properties. */
fun ConnectionPart.getDeparture(): Stop = departure

fun ConnectionPart.getArrival(): Stop = arrival

fun ConnectionPart.getDuration(): Int = duration

fun ConnectionPart.getDistance(): Int = distance

fun Stop.getLocation(): Location = location

fun Stop.getDepartureTime(): Int = departureTime

fun Location.getName(): String = name

fun Connection.getDate(): DateTime = date

fun Connection.getSectionCount(): Int = sectionCount

/** A connection with sections can be shown. */
val Connection.isValid: Boolean get() = sectionCount > 0

/** Straight-line distance in metres between two places. */
internal fun metresBetween(a: Location, b: Location): Int {
    val lat1 = Math.toRadians(a.geoPoint.latitudeE6 / 1e6)
    val lat2 = Math.toRadians(b.geoPoint.latitudeE6 / 1e6)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians((b.geoPoint.longitudeE6 - a.geoPoint.longitudeE6) / 1e6)
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    return (2 * 6_371_000.0 * asin(sqrt(h))).toInt()
}

/**
 * The realtime state of a connection from its stops: CANCEL when a stop is cancelled, DELAY when a
 * realtime time is later than planned, INTIME when realtime times exist and none is late, else NOINFO.
 */
fun Connection.getProblemState(): TalnolorDataTypes.ProblemState {
    val stops = (0 until sectionCount).flatMap { listOf(getSection(it).departure, getSection(it).arrival) }
    if (stops.any { it.isDepartureCanceled || it.isArrivalCanceled }) return TalnolorDataTypes.ProblemState.CANCEL
    val known = stops.flatMap { listOf(it.rtDepartureTime to it.departureTime, it.rtArrivalTime to it.arrivalTime) }.filter { it.first >= 0 && it.second >= 0 }
    return when {
        known.isEmpty() -> TalnolorDataTypes.ProblemState.NOINFO
        known.any { it.first > it.second } -> TalnolorDataTypes.ProblemState.DELAY
        else -> TalnolorDataTypes.ProblemState.INTIME
    }
}

/** Whether push alerts can be set for the rides of this connection: none, some or all of them. */
fun Connection.subscriptionState(): TalnolorDataTypes.SubscriptionState {
    val sections = (0 until sectionCount).map { getSection(it) }
    val subscribable = sections.count { it.isSubscribable }
    return when {
        subscribable == 0 -> TalnolorDataTypes.SubscriptionState.NO
        subscribable < sections.count { it is JourneySection } -> TalnolorDataTypes.SubscriptionState.PARTIAL
        else -> TalnolorDataTypes.SubscriptionState.FULL
    }
}

/** The planned or, where known, the realtime time of a stop. */
object StopTimeHelper {
    /** Minutes after the start of the day: the departure when [departure], else the arrival. */
    @JvmStatic
    fun getTime(stop: Stop, departure: Boolean): Int =
        if (departure) stop.rtDepartureTime.takeIf { it >= 0 } ?: stop.departureTime
        else stop.rtArrivalTime.takeIf { it >= 0 } ?: stop.arrivalTime
}

/** Times of a connection relative to now. */
object ConnectionTimes {
    /** Minutes until the connection departs (realtime where known); negative once it has left. */
    @JvmStatic
    fun remainingMinutes(connection: Connection): Long =
        (connection.date.withTime(StopTimeHelper.getTime(connection.departure, true)).fields.millis - System.currentTimeMillis()) / 60_000
}

/**
 * The getter-style data of a connection that its serialization (ConnectionArgsBuilder) reads. HCI's trip
 * answers give its ends, transfers, reconstruction key and the messages of its stops, and the overview's
 * fare search its tariff; the rest they do not carry, so it is absent (null, -1 or false).
 */
fun Connection.getDepartureLocation(): Location = departure.location

fun Connection.getArrivalLocation(): Location = arrival.location

fun Connection.getTransferCount(): Int = changeCount

fun Connection.getReconstructionKey(): String? = reconstructionKey

fun Connection.getMessageCount(): Int = stopMessages().size

fun Connection.getMessage(index: Int): Message = stopMessages()[index]

private fun Connection.stopMessages(): List<Message> =
    (0 until sectionCount).flatMap { getSection(it).let { s -> s.departure.messages + s.arrival.messages } }.distinctBy { it.text }

fun Connection.getUsableTime(): Int = -1

fun Connection.getOperationDays(): OperationDays? = null

fun Connection.getEcoInfo(): EcoInfo = EcoInfo(-1, null)

fun Connection.getGisType(): TalnolorDataTypes.ConnectionGisType? = null

fun Connection.hasImportantAttributes(): Boolean = false

fun Connection.getBadElementIndex(): Int = -1

fun Connection.getChangeRating(): TalnolorDataTypes.ChangeRating? = null

fun Connection.getHint(): String? = null

fun Connection.isSotAllowed(): Boolean = false

fun Connection.getChecksum(): String? = null

fun Connection.getChecksumAnyDay(): String? = null

fun Connection.getErrorType(): TalnolorDataTypes.ConnectionErrorType? = null

fun Connection.getReservationState(): TalnolorDataTypes.ReservationState? = null

fun Connection.getTariff(): TariffData? = tariff?.tariffData

/** The days a connection runs on, as text and as a bit field of days. */
class OperationDays(val text: String?, val bits: String?)

/** A connection's CO2 emission ([value] in grams, -1 when not known) and its rating. */
class EcoInfo(private val value: Int, private val rating: String?) {
    fun getValue(): Int = value

    fun getRating(): String? = rating
}
