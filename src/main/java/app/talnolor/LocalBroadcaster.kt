/*
 * Wraps the application context, so holding an instance keeps no activity alive; instances come
 * only from of.
 */
package app.talnolor

import android.content.Context
import android.content.Intent

/** Sends broadcasts to the app's own receivers only. */
class LocalBroadcaster private constructor(private val context: Context) {
    fun send(intent: Intent) {
        // setPackage changes the passed intent itself.
        context.sendBroadcast(intent.setPackage(context.packageName))
    }

    companion object {
        @JvmStatic
        fun of(context: Context): LocalBroadcaster = LocalBroadcaster(context.applicationContext)
    }
}
