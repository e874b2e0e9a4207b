package app.talnolor

import android.content.Context

/** URL helpers. */
object UrlUtils {
    /** A configured URL as it is requested: surrounding blanks removed. */
    @JvmStatic
    fun prepareUrl(context: Context, url: String): String = url.trim()
}
