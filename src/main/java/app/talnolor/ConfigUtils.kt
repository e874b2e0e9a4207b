package app.talnolor

import android.content.Context

/** The HCI request helpers set up from the app's configuration. */
object ConfigUtils {
    @JvmStatic
    fun createRequestBuilder(context: Context): LocationRequestBuilder = LocationRequestBuilder(context)
}
