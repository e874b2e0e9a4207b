package app.talnolor

import android.content.Context
import androidx.fragment.app.Fragment

/** Fills the placeholders of a configured URL. */
object UrlFormatter {
    /** Replaces `{lang}` with the language of the app's resources. */
    @JvmStatic
    fun format(fragment: Fragment, url: String?): String =
        url.orEmpty().replace("{lang}", fragment.resources.configuration.locales[0].language)

    @JvmStatic
    fun format(context: Context, url: String?): String =
        url.orEmpty().replace("{lang}", context.resources.configuration.locales[0].language)
}
