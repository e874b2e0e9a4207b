package app.talnolor

import android.content.Context

/** An [HciExecutor] for HCI responses fetched from a URL of their own, such as a map-layer template. */
class UrlHciExecutor(context: Context) : HciExecutor(context)
