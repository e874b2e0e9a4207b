package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import java.net.URLEncoder

/** Calls of the push server (config PUSH_SERVER_URL). */
object PushServerClient {
    @JvmStatic
    @Throws(NetworkException::class)
    fun removeSubscriptions(context: Context, registration: String) = post(context, "subscriptions/remove", registration)

    @JvmStatic
    @Throws(NetworkException::class)
    fun removeRegistration(context: Context, registration: String) = post(context, "registration/remove", registration)

    @JvmStatic
    @Throws(NetworkException::class)
    fun addRegistration(context: Context, registration: String) = post(context, "registration/add", registration)

    /** Subscribes [registration] to the alerts of [subscription]. */
    @JvmStatic
    @Throws(NetworkException::class)
    fun addSubscription(context: Context, registration: String, subscription: String) =
        post(context, "subscriptions/add", registration, "&subscription=" + URLEncoder.encode(subscription, "UTF-8"))

    private fun post(context: Context, path: String, registration: String, more: String = "") {
        val base = MainConfig.instance.get("PUSH_SERVER_URL").orEmpty().trimEnd('/')
        HttpRequestTask(context).request("$base/$path?id=" + URLEncoder.encode(registration, "UTF-8") + more, null)
    }
}
