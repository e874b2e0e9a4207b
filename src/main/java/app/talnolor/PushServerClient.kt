/*
 * Builds push server calls as URLs under the configured base and returns the raw answer bytes.
 * Every call goes through post, which adds the URL-encoded registration as the id parameter; extra
 * parameters are passed already encoded. Only update reads the answer, as a JSON push profile.
 */
package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import java.net.URLEncoder
import org.json.JSONObject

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

    /** Removes the subscription of [registration] to [subscription] with [task]. */
    @JvmStatic
    @Throws(NetworkException::class)
    fun removeSubscription(context: Context, registration: String, subscription: String, task: HttpRequestTask) =
        post(context, "subscriptions/remove", registration, "&subscription=" + URLEncoder.encode(subscription, "UTF-8"), task)

    /** Sends the push [profile] of [registration] (whole when [replace]); returns the profile the server keeps (without an answer, [profile]). */
    @JvmStatic
    @Throws(NetworkException::class)
    fun update(context: Context, registration: String?, profile: PushProfileData, replace: Boolean): PushProfileData {
        // A null registration is sent as an empty id; the profile travels as URL-encoded JSON text
        // in the query.
        val answer = post(context, "profile/update", registration.orEmpty(), "&replace=$replace&profile=" + URLEncoder.encode(profile.data.toString(), "UTF-8"))
        // No answer keeps the sent profile; an answer that is not JSON throws from the JSONObject
        // constructor.
        return answer?.let { PushProfileData(JSONObject(String(it, Charsets.UTF_8))) } ?: profile
    }

    private fun post(context: Context, path: String, registration: String, more: String = "", task: HttpRequestTask = HttpRequestTask(context)): ByteArray? {
        // trimEnd drops every trailing slash, so a base ending in "/push//" gives the same URLs as
        // "/push"; an unset base leaves URLs starting with a slash.
        val base = MainConfig.instance.get("PUSH_SERVER_URL").orEmpty().trimEnd('/')
        return task.request("$base/$path?id=" + URLEncoder.encode(registration, "UTF-8") + more, null)
    }
}
