// Stub: a small stand-in for the mobility servers (taxi bookings, e-mobility rides, ticket
// entitlements), for tests and the start on this machine. It serves the bookings and rides of its
// data file mobility.json (pick-up times in minutes from the stub's start), besides the bookings, rides
// and entitlements that a test's own calls create ([book], [startRide], [pay]), on a free loopback port:
//   GET  /taxi/bookings?customer=<id> - the customer's bookings, earliest pick-up first;
//   GET  /taxi/bookings/<id>         - the booking; its state follows the stub's clock ([now]):
//                                      BOOKED until 10 minutes before pick-up, then ON_THE_WAY, then
//                                      PICKED_UP from the pick-up time on; CANCELLED once cancelled;
//   POST /taxi/bookings/<id>/cancel  - cancels a booking not yet picked up (else 409);
//   GET  /emobil/rides               - the active rides;
//   GET  /emobil/rides/<id>          - the ride: vehicle, return places, state ACTIVE or ENDED;
//   POST /emobil/rides/<id>/end      - body: OperationParameters JSON ("type" the parameters' serial
//                                      name, returnToPlaceId); ends an active ride at one of its
//                                      return places (unknown place 400, ended ride 409);
//   GET  /entitlements?customer=<id> - the customer's paid, unexpired entitlements; none otherwise.
// Unknown bookings and rides get 404.
package stubs.mobility

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.URLDecoder
import stubs.LoopbackStubServer

class MobilityStubServer : LoopbackStubServer() {
    class Booking(val id: String, val number: String, val customerUid: String, val pickupMillis: Long,
                  val hqAddress: String, val start: String, val target: String, val options: String, val message: String?) {
        var cancelled = false
    }

    class Ride(val id: String, val vehicle: String, val returnPlaces: Map<String, String>, val vehicleType: String = "CAR") {
        var endedAt: String? = null
    }

    class Entitlement(val product: String, val validUntilMillis: Long)

    private val bookings = HashMap<String, Booking>()
    private val rides = HashMap<String, Ride>()
    private val entitlements = HashMap<String, MutableList<Entitlement>>()

    /** The stub's clock in epoch milliseconds. */
    @Volatile
    var now: Long = System.currentTimeMillis()

    @Synchronized
    fun book(customerUid: String, start: String, target: String, pickupMillis: Long, options: String = "", message: String? = null): Booking =
        Booking("B${bookings.size + 1}", "TX-${4711 + bookings.size}", customerUid, pickupMillis, "Taxi-Zentrale, Ring 1", start, target, options, message)
            .also { bookings[it.id] = it }

    @Synchronized
    fun startRide(vehicle: String, returnPlaces: Map<String, String>, vehicleType: String = "CAR"): Ride =
        Ride("R${rides.size + 1}", vehicle, returnPlaces, vehicleType).also { rides[it.id] = it }

    /** Records a paid [product] for [customer], valid until [validUntilMillis]. */
    @Synchronized
    fun pay(customer: String, product: String, validUntilMillis: Long) {
        entitlements.getOrPut(customer) { ArrayList() }.add(Entitlement(product, validUntilMillis))
    }

    init {
        val data = Json.parseToJsonElement(MobilityStubServer::class.java.getResource("/mobility/mobility.json")!!.readText()).jsonObject
        data["bookings"]!!.jsonArray.map { it.jsonObject }.forEach { b ->
            fun text(key: String) = b[key]?.jsonPrimitive?.content
            book(text("customer")!!, text("start")!!, text("target")!!, now + text("pickupInMinutes")!!.toLong() * 60_000,
                text("options").orEmpty(), text("message"))
        }
        data["rides"]!!.jsonArray.map { it.jsonObject }.forEach { r ->
            startRide(r["vehicle"]!!.jsonPrimitive.content, r["returnPlaces"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content })
        }
    }

    fun state(booking: Booking): String = when {
        booking.cancelled -> "CANCELLED"
        now >= booking.pickupMillis -> "PICKED_UP"
        now >= booking.pickupMillis - 10 * 60_000 -> "ON_THE_WAY"
        else -> "BOOKED"
    }

    override fun addContexts(server: HttpServer) {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    private fun handle(ex: HttpExchange) {
        val parts = ex.requestURI.path.trim('/').split('/')
        val post = ex.requestMethod == "POST"
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            parts == listOf("taxi", "bookings") -> {
                val customer = query(ex, "customer")
                answer(ex, 200, buildJsonObject {
                    put("bookings", buildJsonArray {
                        bookings.values.filter { it.customerUid == customer }.sortedBy { it.pickupMillis }.forEach { add(bookingJson(it)) }
                    })
                })
            }
            parts.size >= 3 && parts[0] == "taxi" && parts[1] == "bookings" -> {
                val booking = bookings[parts[2]] ?: return answer(ex, 404, error("NOT_FOUND"))
                if (post && parts.getOrNull(3) == "cancel") {
                    if (state(booking) != "BOOKED" && state(booking) != "ON_THE_WAY") return answer(ex, 409, error("NOT_CANCELLABLE"))
                    booking.cancelled = true
                }
                answer(ex, 200, bookingJson(booking))
            }
            parts == listOf("emobil", "rides") -> answer(ex, 200, buildJsonObject {
                put("rides", buildJsonArray { rides.values.filter { it.endedAt == null }.forEach { add(rideJson(it)) } })
            })
            parts.size >= 3 && parts[0] == "emobil" && parts[1] == "rides" -> {
                val ride = rides[parts[2]] ?: return answer(ex, 404, error("NOT_FOUND"))
                if (post && parts.getOrNull(3) == "end") {
                    val params = Json.parseToJsonElement(body).jsonObject
                    val place = params["returnToPlaceId"]?.jsonPrimitive?.content
                    if (params["type"]?.jsonPrimitive?.content != RETURN_PLACE_TYPE || place !in ride.returnPlaces) {
                        return answer(ex, 400, error("UNKNOWN_RETURN_PLACE"))
                    }
                    if (ride.endedAt != null) return answer(ex, 409, error("RIDE_ENDED"))
                    ride.endedAt = place
                }
                answer(ex, 200, rideJson(ride))
            }
            parts == listOf("entitlements") -> {
                val customer = query(ex, "customer")
                val valid = entitlements[customer].orEmpty().filter { it.validUntilMillis > now }
                answer(ex, 200, buildJsonObject {
                    put("entitlements", buildJsonArray {
                        valid.forEach { add(buildJsonObject { put("product", it.product); put("validUntil", it.validUntilMillis) }) }
                    })
                })
            }
            else -> answer(ex, 404, error("NOT_FOUND"))
        }
    }

    private fun query(ex: HttpExchange, name: String): String? = ex.requestURI.rawQuery.orEmpty().split('&')
        .map { it.split('=', limit = 2) }.firstOrNull { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }

    private fun bookingJson(b: Booking) = buildJsonObject {
        val state = state(b)
        put("id", b.id); put("number", b.number); put("customerUid", b.customerUid); put("state", state)
        put("pickupTime", b.pickupMillis); put("hqAddress", b.hqAddress); put("start", b.start); put("target", b.target)
        put("options", b.options); b.message?.let { put("message", it) }
        put("cancelable", state == "BOOKED" || state == "ON_THE_WAY")
    }

    private fun rideJson(r: Ride) = buildJsonObject {
        put("id", r.id); put("vehicle", r.vehicle); put("vehicleType", r.vehicleType); put("state", if (r.endedAt == null) "ACTIVE" else "ENDED")
        r.endedAt?.let { put("returnPlaceId", it) }
        put("returnPlaces", buildJsonArray {
            r.returnPlaces.forEach { (id, name) -> add(buildJsonObject { put("id", id); put("name", name) }) }
        })
    }

    private fun error(code: String) = buildJsonObject { put("error", code) }

    private fun answer(ex: HttpExchange, status: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val RETURN_PLACE_TYPE = "de.talnolor.spf.service.ReturnPlaceOperationParameters"
    }
}
