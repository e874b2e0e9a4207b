package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import java.util.Hashtable

/**
 * Runs HCI requests: posts the request as JSON to the server named by the config key [HCI_URL_KEY]
 * and reads the response into an [HCIResult].
 */
open class HciExecutor(val context: Context) {

    /** The headers sent with every HCI request. */
    val requestProperties: Hashtable<String, String>
        get() = Hashtable<String, String>().apply { put("Content-Type", "application/json;charset=UTF-8") }

    /** Sends [request] through [requester]; the server's URL must have no query part. */
    @Throws(NetworkException::class)
    fun execute(requester: HttpRequester, request: HCIRequest): HCIResult {
        val url = MainConfig.instance.properties.getString(HCI_URL_KEY, null)
            ?: throw NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_PROPERTIES, "$HCI_URL_KEY not configured", null)
        return parseResponse(requester.request(url + "?" + HciJson.encode(request), requestProperties))
    }

    /** Reads a response body; throws IllegalArgumentException when it is missing or no HCI JSON. */
    fun parseResponse(data: ByteArray?): HCIResult {
        requireNotNull(data) { "no HCI response" }
        return HciJson.decode(String(data, Charsets.UTF_8), HCIResult::class.java)
    }

    companion object {
        const val HCI_URL_KEY = "HCI_URL"
    }
}
