package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.net.hci.HciRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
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

    /** The recording mode code (1 ON, 2 ON_TOGGLE, 3 ON_DEFAULT) and where responses are recorded; none when null. */
    var recordingMode = 1
    var recorder: HciRecorder.RecordingConfig? = null

    /** Sends [request] over a new [HttpRequestTask] off the main thread; records the response when a [recorder] is set. */
    suspend fun execute(request: HCIRequest): HCIResult = withContext(Dispatchers.IO) {
        val url = MainConfig.instance.properties.getString(HCI_URL_KEY, null)
            ?: throw NetworkException(TalnolorDataTypes.NetworkStatuscodes.ERROR_PROPERTIES, "$HCI_URL_KEY not configured", null)
        val data = HttpRequestTask(context).request(url + "?" + HciJson.encode(request), requestProperties)
        recorder?.let { config ->
            val file = File(config.fileName)
            if (config.overwrite) file.writeText("")
            file.appendText(config.comment + String(data ?: ByteArray(0), Charsets.UTF_8) + "\n")
        }
        parseResponse(data)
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
