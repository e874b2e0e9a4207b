package app.talnolor

import android.content.Context
import android.util.Log
import de.talnolor.app.MainConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.net.URLEncoder

/** A ticket product that the customer has paid for, valid until [validUntil] (epoch milliseconds). */
@Serializable
data class Entitlement(val product: String, val validUntil: Long)

/**
 * Brings the customer's entitlements (config key CUSTOMER_ID) from the entitlement server (config
 * key [MobilityService.ENTITLEMENT_URL_KEY]) into the device's store: only what the server grants.
 */
class EntitlementSynchronizer(private val context: Context) {
    private val store = context.getSharedPreferences("entitlements", Context.MODE_PRIVATE)
    private val listSerializer = ListSerializer(Entitlement.serializer())
    private val json = Json { ignoreUnknownKeys = true }

    /** The stored entitlements, from the last synchronization that reached the server. */
    val entitlements: List<Entitlement>
        get() = store.getString(KEY, null)?.let { json.decodeFromString(listSerializer, it) }.orEmpty()

    /** Replaces the stored entitlements with the server's; keeps them when the server can't be asked. */
    suspend fun synchronize() {
        val customer = URLEncoder.encode(MainConfig.instance.get("CUSTOMER_ID").orEmpty(), "UTF-8")
        try {
            val answer = withContext(Dispatchers.IO) {
                MobilityService(context, MobilityService.ENTITLEMENT_URL_KEY).get("/entitlements?customer=$customer")
            }
            val granted = json.decodeFromJsonElement(listSerializer, answer["entitlements"]!!)
            store.edit().putString(KEY, json.encodeToString(listSerializer, granted)).apply()
        } catch (e: NetworkException) {
            Log.w("Entitlements", "not synchronized: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Log.w("Entitlements", "not synchronized: ${e.message}")
        }
    }

    private companion object {
        const val KEY = "entitlements"
    }
}
