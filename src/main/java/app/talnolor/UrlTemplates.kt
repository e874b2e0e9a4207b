package app.talnolor

import android.content.Context

/** Fills the placeholders of a configured URL: `<APP_ID>` and `<LANGUAGE>`. */
object UrlTemplates {
    @JvmStatic
    fun resolve(context: Context, url: String): String = url
        .replace("<APP_ID>", context.packageName)
        .replace("<LANGUAGE>", context.resources.configuration.locales[0].language)
}
