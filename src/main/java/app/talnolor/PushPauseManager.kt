package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Pauses or resumes the push subscriptions of the device's [registration] at the push server
 * (config PUSH_SERVER_URL); [subscriptionKey] names the subscription whose state the caller wants.
 */
class PushPauseManager(private val context: Context, private val registration: String, val subscriptionKey: String) {
    sealed class Result {
        /** The pause state per subscription id, as the server answered it. */
        class Success(val results: Map<String, Boolean>) : Result()

        class Failure(val exception: Exception) : Result()
    }

    /** Pauses ([pause]) or resumes subscription [id] (all of them when empty); [today] limits it to today. */
    suspend fun sendPauseRequest(id: String, pause: Boolean, today: Boolean): Result = withContext(Dispatchers.IO) {
        try {
            val base = MainConfig.instance.get("PUSH_SERVER_URL").orEmpty().trimEnd('/')
            val url = "$base/subscriptions/pause?id=" + URLEncoder.encode(registration, "UTF-8") +
                "&subscription=" + URLEncoder.encode(id, "UTF-8") + "&pause=$pause&today=$today"
            val json = JSONObject(String(HttpRequestTask(context).request(url, null)!!, Charsets.UTF_8))
            Result.Success(json.keys().asSequence().associateWith { json.getBoolean(it) })
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }
}
