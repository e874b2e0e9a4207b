package app.talnolor

import android.content.Context

/** The HCI request helpers set up from the app's configuration. */
object ConfigUtils {
    @JvmStatic
    fun createRequestBuilder(context: Context): LocationRequestBuilder = LocationRequestBuilder(context)

    /** The HCI client id, auth and extension sent with a request; from the config keys HCI_CLIENT, HCI_AUTH, HCI_EXTENSION. */
    @JvmStatic
    fun getClient(): String? = de.talnolor.app.MainConfig.instance.get("HCI_CLIENT")

    @JvmStatic
    fun getAuth(): String? = de.talnolor.app.MainConfig.instance.get("HCI_AUTH")

    @JvmStatic
    fun getExtension(context: Context): String? = de.talnolor.app.MainConfig.instance.get("HCI_EXTENSION")
}
