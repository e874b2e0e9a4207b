package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/** Opens the app's URL connections. */
object ConnectionFactory {
    /** Redirects are not followed here: the caller follows them itself, hop by hop. */
    @JvmStatic
    fun openConnection(context: Context, url: String): URLConnection =
        URL(url).openConnection().also { (it as? HttpURLConnection)?.instanceFollowRedirects = false }

    /** The URL of [path] at the map style server (config MAP_STYLE_URL). */
    @JvmStatic
    fun buildUrl(context: Context, path: String): String =
        UrlFormatter.format(context, MainConfig.instance.get("MAP_STYLE_URL").orEmpty().trimEnd('/') + "/" + path.trimStart('/'))
}
