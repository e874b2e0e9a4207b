/*
 * Writes HTTP requests and responses to the debug log through one shared instance, and holds the
 * entry whose details are being shown. The logging methods only write log lines; they create no
 * RequestLogEntry and ignore context and start. open sets openedEntry before it starts
 * LogDetailsActivity.
 */
package de.talnolor.utils.logger

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import de.talnolor.app.debug.LogDetailsActivity

/** Logs the app's HTTP requests and responses. */
class RequestLogger private constructor() {

    fun logRequest(context: Context?, start: Long, requestId: String, url: String?, body: String?, method: String, headers: Map<String, List<String>>) {
        Log.d(TAG, "$requestId $method $url headers=$headers body=${body ?: ""}")
    }

    fun logResponse(context: Context?, requestId: String, data: ByteArray?, headers: Map<String?, List<String>>?) {
        // Only the size of the response body is logged, 0 when data is null.
        Log.d(TAG, "$requestId response ${data?.size ?: 0} bytes headers=$headers")
    }

    /** The entry whose details show (set by [open]). */
    val openedEntry = MutableLiveData<RequestLogEntry?>()

    /** Shows the details of [entry]. */
    fun open(context: Context, entry: RequestLogEntry) {
        // LiveData.setValue has to run on the main thread, so open must be called there.
        openedEntry.value = entry
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        context.startActivity(Intent(context, LogDetailsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private const val TAG = "RequestLogger"
        private val instance = RequestLogger()

        @JvmStatic
        fun getInstance(): RequestLogger = instance
    }
}
