// Stub: a small stand-in for the HCI journey-planner server, for tests and the app's start on this
// machine. It answers HCI JSON requests (POST /hci: svcReqL frames, each with meth and req) with
// svcResL frames computed from the invented network in network.json (a test resource, hci/network.json):
//   LocMatch  - stations whose names start with, then contain, the input text (case-insensitive);
//   LocGeoPos - stations within ring.maxDist metres (default 1000) of ring.cCrd, nearest first;
// and the map-area request of a URL template (GET /geo?bbox=minx,miny,maxx,maxy in microdegrees):
// a LocGeoPos frame with the stations in that box. Other methods get err "METHOD_NA".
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
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class HciStubServer(networkJson: String = defaultNetwork()) {

    /** A station of the network; coordinates in microdegrees. */
    class Station(val id: String, val name: String, val x: Int, val y: Int)

    val stations: List<Station> = Json.parseToJsonElement(networkJson).jsonObject["stations"]!!.jsonArray.map {
        val o = it.jsonObject
        Station(
            o.str("id"), o.str("name"),
            (o["lon"]!!.jsonPrimitive.double * 1e6).roundToInt(), (o["lat"]!!.jsonPrimitive.double * 1e6).roundToInt()
        )
    }

    private var server: HttpServer? = null

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:41234". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/hci") { ex -> answer(ex) { hci(Json.parseToJsonElement(body(ex)).jsonObject) } }
        s.createContext("/geo") { ex -> answer(ex) { geo(query(ex)["bbox"]) } }
        s.start()
        server = s
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** The URL to configure as the app's HCI server (config key HCI_URL). */
    val hciUrl: String get() = "$baseUrl/hci"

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

    private fun frame(meth: String, res: JsonObject) = buildJsonObject { put("meth", meth); put("err", "OK"); put("res", res) }

    private fun locations(found: List<Pair<Station, Int?>>): JsonArray = buildJsonArray {
        for ((s, dist) in found) add(buildJsonObject {
            put("lid", "A=1@O=${s.name}@X=${s.x}@Y=${s.y}@L=${s.id}@")
            put("type", "S")
            put("name", s.name)
            put("extId", s.id)
            put("crd", buildJsonObject { put("x", s.x); put("y", s.y) })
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
