package app.talnolor

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens web pages outside the app. */
interface ExternalBrowserManager {
    fun open(context: Context, uri: Uri)
}

/** Opens pages in the device's default browser, for when no Custom Tabs manager is built in. */
class ExternalBrowserFallback : ExternalBrowserManager {
    override fun open(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
