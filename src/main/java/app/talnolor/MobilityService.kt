package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.util.Hashtable

/**
 * JSON over HTTP to a mobility server (taxi bookings, e-mobility rides, entitlements) whose base
 * address is the config key [urlKey]. Blocking: call it off the main thread. A failed request throws
 * [NetworkException] (its code is the HTTP status for an answer other than 2xx).
 */
class MobilityService(private val context: Context, private val urlKey: String) {

    private fun url(path: String): String = (MainConfig.instance.get(urlKey)
        ?: throw NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_PROPERTIES, "$urlKey not configured", null)) + path

    fun get(path: String): JsonObject =
        parse(HttpRequestTask(context).execute(url(path), null, TalnolorDataTypes.HttpMethod.GET))

    /** Posts [body] (JSON) to [path]. */
    fun post(path: String, body: String): JsonObject =
        parse(HttpRequestTask(context).request(url(path) + "?" + body, Hashtable(mapOf("Content-Type" to "application/json"))))

    private fun parse(data: ByteArray?): JsonObject =
        Json.parseToJsonElement(String(requireNotNull(data) { "no answer" }, Charsets.UTF_8)).jsonObject

    companion object {
        const val TAXI_URL_KEY = "XBOOK_TAXI_URL"
        const val EMOBIL_URL_KEY = "XBOOK_EMOBIL_URL"
        const val ENTITLEMENT_URL_KEY = "ENTITLEMENT_URL"
    }
}
