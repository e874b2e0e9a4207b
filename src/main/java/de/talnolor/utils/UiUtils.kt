package de.talnolor.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Small helpers for messages on screen. */
object UiUtils {
    /** Shows [text] as a toast; [duration] is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). Nothing without a context. */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        if (context != null) Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showToast(context: Context?, @StringRes text: Int) = showToast(context, context?.getString(text))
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

/** [UiUtils.showToast] with a string resource, as an extension. */
fun Context.showToast(@StringRes text: Int) = UiUtils.showToast(this, text)
