// Stub: a small stand-in for the HCI journey-planner server, for tests and the app's start on this
// machine. It answers HCI JSON requests (POST /hci: svcReqL frames, each with meth and req) with
// svcResL frames computed from the invented network in network.json (a test resource, hci/network.json):
//   LocMatch  - stations whose names start with, then contain, the input text (case-insensitive);
//   LocGeoPos - stations within ring.maxDist metres (default 1000) of ring.cCrd, nearest first;
// and the map-area request of a URL template (GET /geo?bbox=minx,miny,maxx,maxy in microdegrees):
// a LocGeoPos frame with the stations in that box.
//   StationBoard   - the departures (type DEP) or arrivals (ARR) at stbLoc.extId from date/time on,
//                    maxJny (default 20) in time order, over that day and the next;
//   JourneyDetails - the stops of the trip jid with their times.
//   TripSearch     - connections from depLocL[0] to arrLocL[0] (a place without extId: the station nearest
//                    to its crd) by earliest arrival (a connection scan
//                    over the trips, changing at shared stations), numF (default 4) of them departing
//                    from outDate/outTime on, none dominated (a later departure arriving as early),
//                    none with more than maxChg changes;
//                    ctxScr "L@m" gives the ones departing at absolute minute m or later, "E@m" those
//                    departing before m; outCtxScrF/B name the next such contexts;
//   Reconstruction - the connection of a ctxRecon ("jid|from stop index|to stop index" per ride, ';'
//                    between rides), its times from the trips, on outDate when given.
//   TariffSearch   - the fare from dep.extId to arr.extId: the fares' byZoneCount price (in cents) for the
//                    number of zones the trip touches (|zone of dep - zone of arr| + 1).
// Trips come from the lines: each runs both ways from firstDeparture to lastDeparture every
// headwayMinutes, reaching its stops the given minutes after its start. A trip's jid is
// "line|direction|start minute|yyyyMMdd"; times are "HHmmss" after the trip's day (HH may pass 23).
// Other methods get err "METHOD_NA"; an unknown station or trip gets err "LOCATION"/"NOT_FOUND".
package stubs.hci

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import stubs.LoopbackStubServer

class HciStubServer(networkJson: String = defaultNetwork()) : LoopbackStubServer() {

    /** A station of the network; coordinates in microdegrees. */
    class Station(val id: String, val name: String, val x: Int, val y: Int)

    val stations: List<Station> = Json.parseToJsonElement(networkJson).jsonObject["stations"]!!.jsonArray.map {
        val o = it.jsonObject
        Station(
            o.str("id"), o.str("name"),
            (o["lon"]!!.jsonPrimitive.double * 1e6).roundToInt(), (o["lat"]!!.jsonPrimitive.double * 1e6).roundToInt()
        )
    }

    /** A line of the network: its stations in order and the minutes from the first to each. */
    class Line(val id: String, val name: String, val productClass: Int, val stops: List<String>, val minutes: List<Int>,
               val first: Int, val last: Int, val headway: Int) {
        /** Stations and minutes of one direction: 0 as listed, 1 the reverse. */
        fun route(direction: Int): List<Pair<String, Int>> =
            if (direction == 0) stops.zip(minutes)
            else stops.indices.reversed().map { stops[it] to minutes.last() - minutes[it] }

        /** The start minutes of the trips of one day. */
        val starts: List<Int> get() = (first..last step headway).toList()
    }

    private val events = Json.parseToJsonElement(networkJson).jsonObject["events"]?.jsonArray.orEmpty().map { it.jsonObject }

    val lines: List<Line> = Json.parseToJsonElement(networkJson).jsonObject["lines"]!!.jsonArray.map {
        val o = it.jsonObject
        fun minute(key: String) = o.str(key).split(':').let { (h, m) -> h.toInt() * 60 + m.toInt() }
        Line(o.str("id"), o.str("name"), 1 shl PRODUCTS.indexOf(o.str("product")),
            o["stops"]!!.jsonArray.map { s -> s.jsonPrimitive.content }, o["minutes"]!!.jsonArray.map { m -> m.jsonPrimitive.int },
            minute("firstDeparture"), minute("lastDeparture"), o["headwayMinutes"]!!.jsonPrimitive.int)
    }

    /** A call of a trip at a station: the trip's [line], [direction], [start] minute and [day], and the minute of the call. */
    class Call(val line: Line, val direction: Int, val start: Int, val day: java.time.LocalDate, val stopIndex: Int, val minute: Int)

    /**
     * The departures (or arrivals) at [stationId] from [day] [minute] on, in time order: a trip departs
     * from every stop but its last and arrives at every stop but its first.
     */
    fun board(stationId: String, departures: Boolean, day: java.time.LocalDate, minute: Int, max: Int): List<Call> {
        val calls = ArrayList<Call>()
        for (offset in 0..1) for (line in lines) for (direction in 0..1) {
            val route = line.route(direction)
            val index = route.indexOfFirst { it.first == stationId }
            if (index < 0 || (departures && index == route.lastIndex) || (!departures && index == 0)) continue
            for (start in line.starts) {
                val at = start + route[index].second
                if (at + offset * 1440 >= minute) calls += Call(line, direction, start, day.plusDays(offset.toLong()), index, at)
            }
        }
        return calls.sortedWith(compareBy({ it.day.toEpochDay() * 1440 + it.minute }, { it.line.id })).take(max)
    }

    override fun addContexts(s: HttpServer) {
        s.createContext("/hci") { ex -> answer(ex) { hci(Json.parseToJsonElement(body(ex)).jsonObject) } }
        s.createContext("/geo") { ex -> answer(ex) { geo(query(ex)["bbox"]) } }
        s.createContext("/events") { ex -> answer(ex) { events(query(ex)["bbox"]) } }
    }

    /** The URL to configure as the app's HCI server (config key HCI_URL). */
    val hciUrl: String get() = "$baseUrl/hci"

    /** An events URL template (config key EVENTS_URL). */
    val eventsTemplate: String get() = "$baseUrl/events?bbox=$(bbox_minx),$(bbox_miny),$(bbox_maxx),$(bbox_maxy)"

    /** A map-area URL template for UrlLocationProvider. */
    val mapAreaTemplate: String get() = "$baseUrl/geo?bbox=$(bbox_minx),$(bbox_miny),$(bbox_maxx),$(bbox_maxy)&z=$(z)"

    private fun hci(request: JsonObject): JsonElement = buildJsonObject {
        put("err", "OK")
        put("svcResL", buildJsonArray {
            for (frame in request["svcReqL"]?.jsonArray.orEmpty()) {
                val meth = frame.jsonObject.str("meth")
                val req = frame.jsonObject["req"]?.jsonObject ?: JsonObject(emptyMap())
                add(when (meth) {
                    "LocMatch" -> frame(meth, buildJsonObject { put("match", buildJsonObject { put("locL", locations(locMatch(req))) }) })
                    "LocGeoPos" -> frame(meth, buildJsonObject { put("locL", locations(locGeoPos(req))) })
                    "StationBoard" -> stationBoard(req)
                    "JourneyDetails" -> journeyDetails(req)
                    "TripSearch" -> tripSearch(req)
                    "Reconstruction" -> reconstruction(req)
                    "TariffSearch" -> tariffSearch(req)
                    else -> buildJsonObject { put("meth", meth); put("err", "METHOD_NA"); put("errTxt", "not served by the stub") }
                })
            }
        })
    }

    private fun locMatch(req: JsonObject): List<Pair<Station, Int?>> {
        val input = req["input"]?.jsonObject
        val text = input?.get("loc")?.jsonObject?.str("name").orEmpty().trim().lowercase()
        val max = input?.get("maxLoc")?.jsonPrimitive?.int ?: 50
        if (text.isEmpty()) return emptyList()
        return stations.filter { it.name.lowercase().contains(text) }
            .sortedWith(compareBy({ !it.name.lowercase().startsWith(text) }, { it.name }))
            .take(max).map { it to null }
    }

    private fun locGeoPos(req: JsonObject): List<Pair<Station, Int?>> {
        val ring = req["ring"]?.jsonObject ?: return emptyList()
        val centre = ring["cCrd"]!!.jsonObject
        val x = centre["x"]!!.jsonPrimitive.int
        val y = centre["y"]!!.jsonPrimitive.int
        val maxDist = ring["maxDist"]?.jsonPrimitive?.int ?: 1000
        val max = req["maxLoc"]?.jsonPrimitive?.int ?: 50
        return stations.map { it to distance(x, y, it.x, it.y) }.filter { it.second <= maxDist }
            .sortedBy { it.second }.take(max)
    }

    private fun geo(bbox: String?): JsonElement {
        val b = bbox?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
        val inBox = if (b == null || b.size != 4) emptyList() else
            stations.filter { it.x in b[0]..b[2] && it.y in b[1]..b[3] }.map { it to null }
        return buildJsonObject {
            put("err", "OK")
            put("svcResL", buildJsonArray { add(frame("LocGeoPos", buildJsonObject { put("locL", locations(inBox)) })) })
        }
    }

    /** The events at the stations inside the box, each with its station as a location string. */
    private fun events(bbox: String?): JsonElement {
        val b = bbox?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
        return buildJsonArray {
            if (b != null && b.size == 4) for (e in events) {
                val s = station(e.str("station"))
                if (s.x in b[0]..b[2] && s.y in b[1]..b[3]) add(buildJsonObject {
                    put("title", e.str("title")); put("start", e.str("start"))
                    put("location", "A=1@O=${s.name}@X=${s.x}@Y=${s.y}@L=${s.id}@")
                })
            }
        }
    }

    private fun stationBoard(req: JsonObject): JsonObject {
        val id = req["stbLoc"]?.jsonObject?.get("extId")?.jsonPrimitive?.content
        if (stations.none { it.id == id }) return error("StationBoard", "LOCATION")
        val departures = req["type"]?.jsonPrimitive?.content != "ARR"
        val day = java.time.LocalDate.parse(req.str("date"), DAY)
        val time = req.str("time")
        val calls = board(id!!, departures, day, time.substring(0, 2).toInt() * 60 + time.substring(2, 4).toInt(), req["maxJny"]?.jsonPrimitive?.int ?: 20)
        return frame("StationBoard", buildJsonObject {
            put("jnyL", buildJsonArray {
                for (call in calls) add(journey(call.line, call.direction, call.start, call.day) {
                    put("stbStop", stop(call.line.route(call.direction), call.stopIndex, call.start))
                })
            })
        })
    }

    private fun journeyDetails(req: JsonObject): JsonObject {
        val parts = req.str("jid").split('|')
        val line = lines.firstOrNull { it.id == parts[0] }
        if (parts.size != 4 || line == null || parts[2].toIntOrNull() !in line.starts) return error("JourneyDetails", "NOT_FOUND")
        val direction = parts[1].toInt()
        val start = parts[2].toInt()
        val route = line.route(direction)
        return frame("JourneyDetails", buildJsonObject {
            put("journey", journey(line, direction, start, java.time.LocalDate.parse(parts[3], DAY)) {
                put("stopL", buildJsonArray { for (i in route.indices) add(stop(route, i, start)) })
            })
        })
    }

    /** A ride on a trip (jid parts) from one stop index of its route to a later one. */
    class Ride(val line: Line, val direction: Int, val start: Int, val day: java.time.LocalDate, val from: Int, val to: Int) {
        private val route get() = line.route(direction)
        val dep: Long get() = day.toEpochDay() * 1440 + start + route[from].second
        val arr: Long get() = day.toEpochDay() * 1440 + start + route[to].second
        val context: String get() = "${line.id}|$direction|$start|${day.format(DAY)}|$from|$to"
    }

    /** The rides of the quickest way from [from] to [to] leaving at absolute minute [t] or later over [hops]; null when there is none. */
    fun earliestArrival(from: String, to: String, t: Long, hops: List<Ride>): List<Ride>? {
        val arrival = HashMap<String, Long>().apply { put(from, t) }
        val boarded = HashMap<String, Ride>()
        val reachedBy = HashMap<String, Pair<Ride, Ride>>()
        for (hop in hops) {
            if (hop.dep < t) continue
            if (hop.dep >= (arrival[to] ?: Long.MAX_VALUE)) break
            val trip = "${hop.line.id}|${hop.direction}|${hop.start}|${hop.day}"
            val route = hop.line.route(hop.direction)
            val board = boarded[trip] ?: hop.takeIf { (arrival[route[hop.from].first] ?: Long.MAX_VALUE) <= hop.dep }?.also { boarded[trip] = it } ?: continue
            val reached = route[hop.to].first
            if (hop.arr < (arrival[reached] ?: Long.MAX_VALUE)) {
                arrival[reached] = hop.arr
                reachedBy[reached] = board to hop
            }
        }
        if (to !in reachedBy) return null
        val rides = ArrayList<Ride>()
        var at = to
        while (at != from) {
            val (board, alight) = reachedBy.getValue(at)
            rides.add(0, Ride(board.line, board.direction, board.start, board.day, board.from, alight.to))
            at = board.line.route(board.direction)[board.from].first
        }
        return rides
    }

    /** Each trip's runs between neighbouring stops on the days around [minute] (absolute), by departure. */
    private fun hops(minute: Long): List<Ride> {
        val hops = ArrayList<Ride>()
        for (d in -1L..1L) for (line in lines) for (direction in 0..1) for (start in line.starts) for (i in 0 until line.stops.lastIndex)
            hops += Ride(line, direction, start, java.time.LocalDate.ofEpochDay(minute / 1440 + d), i, i + 1)
        return hops.sortedBy { it.dep }
    }

    private fun tripSearch(req: JsonObject): JsonObject {
        val from = end(req["depLocL"])
        val to = end(req["arrLocL"])
        if (stations.none { it.id == from } || stations.none { it.id == to } || from == to) return error("TripSearch", "LOCATION")
        val max = req["numF"]?.jsonPrimitive?.int ?: 4
        val maxChanges = req["maxChg"]?.jsonPrimitive?.int ?: Int.MAX_VALUE
        val scroll = req["ctxScr"]?.jsonPrimitive?.content
        val base = scroll?.substring(2)?.toLong() ?: (java.time.LocalDate.parse(req.str("outDate"), DAY).toEpochDay() * 1440 +
            req.str("outTime").let { it.substring(0, 2).toInt() * 60 + it.substring(2, 4).toInt() })
        val hops = hops(base)
        // No line serves one of the ends: nothing reaches it, so no departure is tried.
        val served = lines.any { from in it.stops } && lines.any { to in it.stops }
        val departures = hops.filter { served && it.line.route(it.direction)[it.from].first == from }.map { it.dep }.distinct()
        val found = ArrayList<List<Ride>>()
        if (scroll?.startsWith("E@") == true) {
            // A connection is left out when one departing later arrives as early.
            var arrivalLater = earliestArrival(from!!, to!!, base, hops)?.last()?.arr ?: Long.MAX_VALUE
            for (t in departures.filter { it < base }.reversed()) {
                val rides = earliestArrival(from, to!!, t, hops)?.takeIf { it.size - 1 <= maxChanges } ?: continue
                if (rides[0].dep >= base || rides.last().arr >= arrivalLater) continue
                arrivalLater = rides.last().arr
                found += rides
                if (found.size == max) break
            }
            found.reverse()
        } else {
            for (t in departures.filter { it >= base }) {
                val rides = earliestArrival(from!!, to!!, t, hops)?.takeIf { it.size - 1 <= maxChanges } ?: continue
                if (found.lastOrNull()?.last()?.arr == rides.last().arr) found.removeAt(found.lastIndex)
                found += rides
                if (found.size > max) break
            }
            if (found.size > max) found.removeAt(found.lastIndex)
        }
        return frame("TripSearch", buildJsonObject {
            put("outConL", buildJsonArray { for (rides in found) add(connection(rides)) })
            if (found.isNotEmpty()) {
                put("outCtxScrF", "L@${found.last()[0].dep + 1}")
                put("outCtxScrB", "E@${found.first()[0].dep}")
            }
        })
    }

    /** The station of a trip's end: its extId, or for a place without one (crd) the station nearest to it. */
    private fun end(list: JsonElement?): String? {
        val loc = list?.jsonArray?.firstOrNull()?.jsonObject ?: return null
        loc["extId"]?.jsonPrimitive?.content?.let { return it }
        val crd = loc["crd"]?.jsonObject ?: return null
        val x = crd["x"]!!.jsonPrimitive.int
        val y = crd["y"]!!.jsonPrimitive.int
        return stations.minByOrNull { distance(x, y, it.x, it.y) }?.id
    }

    private fun reconstruction(req: JsonObject): JsonObject {
        val rides = req["ctxRecon"]?.jsonPrimitive?.content.orEmpty().split(';').map { ride ->
            val p = ride.split('|')
            val line = lines.firstOrNull { it.id == p[0] }
            if (p.size != 6 || line == null || p[2].toIntOrNull() !in line.starts || p[1] !in listOf("0", "1") ||
                p[4].toInt() !in line.stops.indices || p[5].toInt() !in line.stops.indices || p[4].toInt() >= p[5].toInt()) return error("Reconstruction", "NOT_FOUND")
            Ride(line, p[1].toInt(), p[2].toInt(), java.time.LocalDate.parse(p[3], DAY), p[4].toInt(), p[5].toInt())
        }
        val shift = req["outDate"]?.jsonPrimitive?.content?.let { java.time.LocalDate.parse(it, DAY).toEpochDay() - rides[0].day.toEpochDay() } ?: 0
        val moved = rides.map { Ride(it.line, it.direction, it.start, it.day.plusDays(shift), it.from, it.to) }
        return frame("Reconstruction", buildJsonObject { put("outConL", buildJsonArray { add(connection(moved)) }) })
    }

    /** A connection of [rides]: its day is that of its departure, section times are after that day. */
    private fun connection(rides: List<Ride>) = buildJsonObject {
        val day = java.time.LocalDate.ofEpochDay(rides[0].dep / 1440)
        val offset = day.toEpochDay() * 1440
        put("date", day.format(DAY))
        put("ctxRecon", rides.joinToString(";") { it.context })
        put("secL", buildJsonArray {
            for (ride in rides) add(buildJsonObject {
                val route = ride.line.route(ride.direction)
                put("type", "JNY")
                put("dep", buildJsonObject { put("loc", locations(listOf(station(route[ride.from].first) to null))[0]); put("dTimeS", time((ride.dep - offset).toInt())) })
                put("arr", buildJsonObject { put("loc", locations(listOf(station(route[ride.to].first) to null))[0]); put("aTimeS", time((ride.arr - offset).toInt())) })
                put("jny", journey(ride.line, ride.direction, ride.start, ride.day) {})
            })
        })
    }

    private fun journey(line: Line, direction: Int, start: Int, day: java.time.LocalDate, more: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("jid", "${line.id}|$direction|$start|${day.format(DAY)}")
        put("date", day.format(DAY))
        put("dirTxt", station(line.route(direction).last().first).name)
        put("prod", buildJsonObject { put("name", line.name); put("cls", line.productClass) })
        more()
    }

    private fun stop(route: List<Pair<String, Int>>, index: Int, start: Int) = buildJsonObject {
        val s = station(route[index].first)
        put("loc", locations(listOf(s to null))[0])
        val at = time(start + route[index].second)
        if (index > 0) put("aTimeS", at)
        if (index < route.lastIndex) put("dTimeS", at)
    }

    // --- TariffSearch ---

    private val tariffNetwork = Json.parseToJsonElement(networkJson).jsonObject

    /** The fare zone of each station id. */
    val zones: Map<String, Int> = tariffNetwork["stations"]!!.jsonArray.associate { it.jsonObject.str("id") to it.jsonObject["zone"]!!.jsonPrimitive.int }

    /** The fares' currency and their prices in cents by the number of zones. */
    val fareCurrency: String = tariffNetwork["fares"]!!.jsonObject.str("currency")
    val faresByZoneCount: Map<Int, Int> = tariffNetwork["fares"]!!.jsonObject["byZoneCount"]!!.jsonObject
        .entries.associate { (zones, price) -> zones.toInt() to java.math.BigDecimal(price.jsonPrimitive.content).movePointRight(2).toInt() }

    private fun tariffSearch(req: JsonObject): JsonObject {
        val dep = zones[req["dep"]?.jsonObject?.get("extId")?.jsonPrimitive?.content]
        val arr = zones[req["arr"]?.jsonObject?.get("extId")?.jsonPrimitive?.content]
        if (dep == null || arr == null) return error("TariffSearch", "LOCATION")
        val zoneCount = kotlin.math.abs(dep - arr) + 1
        val cents = faresByZoneCount[zoneCount] ?: return error("TariffSearch", "NO_FARE")
        return frame("TariffSearch", buildJsonObject {
            put("trfRes", buildJsonObject {
                put("fareSetL", buildJsonArray {
                    add(buildJsonObject {
                        put("name", "Single ticket")
                        put("fareL", buildJsonArray {
                            add(buildJsonObject {
                                put("name", if (zoneCount == 1) "1 zone" else "$zoneCount zones")
                                put("price", buildJsonObject { put("amount", cents); put("currency", fareCurrency) })
                            })
                        })
                    })
                })
            })
        })
    }

    private fun station(id: String) = stations.first { it.id == id }

    private fun time(minute: Int) = "%02d%02d00".format(minute / 60, minute % 60)

    private fun error(meth: String, err: String) = buildJsonObject { put("meth", meth); put("err", err) }

    private fun frame(meth: String, res: JsonObject) = buildJsonObject { put("meth", meth); put("err", "OK"); put("res", res) }

    private fun locations(found: List<Pair<Station, Int?>>): JsonArray = buildJsonArray {
        for ((s, dist) in found) add(buildJsonObject {
            put("lid", "A=1@O=${s.name}@X=${s.x}@Y=${s.y}@L=${s.id}@")
            put("type", "S")
            put("name", s.name)
            put("extId", s.id)
            put("crd", buildJsonObject { put("x", s.x); put("y", s.y) })
            put("pCls", lines.filter { s.id in it.stops }.fold(0) { bits, line -> bits or line.productClass })
            if (dist != null) put("dist", dist)
        })
    }

    private fun answer(ex: HttpExchange, compute: () -> JsonElement) {
        val (code, text) = try {
            200 to compute().toString()
        } catch (e: Exception) {
            400 to """{"err":"PARSE","errTxt":"${e.javaClass.simpleName}"}"""
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun JsonObject.str(key: String) = get(key)!!.jsonPrimitive.content

    companion object {
        /** The product names of network.json; a line's product class is 1 shl its index. */
        val PRODUCTS = listOf("train", "subway", "tram", "bus")

        private val DAY = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd")

        fun defaultNetwork(): String =
            HciStubServer::class.java.getResource("/hci/network.json")!!.readText(Charsets.UTF_8)

        /** Great-circle distance in metres between two points in microdegrees. */
        fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Int {
            val lat1 = Math.toRadians(y1 / 1e6)
            val lat2 = Math.toRadians(y2 / 1e6)
            val dLat = lat2 - lat1
            val dLon = Math.toRadians((x2 - x1) / 1e6)
            val h = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
            return (2 * 6371000 * asin(sqrt(h))).roundToInt()
        }
    }
}
