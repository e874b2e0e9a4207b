package de.talnolor.utils

import android.content.Context
import android.widget.Toast

object UiUtils {
    @JvmStatic
    fun showToast(context: Context?, resId: Int) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }
}

object DateTimeUtils {
    @JvmStatic
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}

/** The client info that the server sends, used as the user's consent allows. */
object ClientInfoUtils {
    /** The consent last given; with it DENIED, no server-side client info is kept. */
    var consent: app.talnolor.ClientInfoConsent.State? = null
        private set

    @JvmStatic
    fun evaluateServersideClientInfo(context: Context?, state: app.talnolor.ClientInfoConsent.State, info: String?) {
        consent = state
        if (context != null) context.getSharedPreferences("clientinfo", Context.MODE_PRIVATE).edit().apply {
            if (state == app.talnolor.ClientInfoConsent.State.DENIED || info == null) remove("info") else putString("info", info)
        }.apply()
    }
}
