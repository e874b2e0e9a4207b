package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig

/** The HCI request helpers set up from the app's configuration. */
object ConfigUtils {
    @JvmStatic
    fun createRequestBuilder(context: Context): LocationRequestBuilder = LocationRequestBuilder(context)

    /** The HCI authentication and client settings (config HCI_AUTH, HCI_CLIENT). */
    val authConfig: String? get() = MainConfig.instance.get("HCI_AUTH")
    val clientConfig: String? get() = MainConfig.instance.get("HCI_CLIENT")

    /** The map and location search settings of HCI requests (config HCI_MAP_CONFIG, HCI_LOCATION_CONFIG). */
    @JvmStatic
    fun getMapConfig(@Suppress("UNUSED_PARAMETER") context: Context): String? = MainConfig.instance.get("HCI_MAP_CONFIG")

    @JvmStatic
    fun getLocationConfig(@Suppress("UNUSED_PARAMETER") context: Context): String? = MainConfig.instance.get("HCI_LOCATION_CONFIG")

    /** The HCI extension sent with a request (config HCI_EXTENSION). */
    @JvmStatic
    fun getExtension(context: Context): String? = de.talnolor.app.MainConfig.instance.get("HCI_EXTENSION")
}
