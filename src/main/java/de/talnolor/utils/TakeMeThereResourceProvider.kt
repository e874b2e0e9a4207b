/*
 * Builds the take-me-there template items and their icons from resources, keyed by the two strings
 * in ICONS. Index 0 gives the home template with key "home", and any other index gives the
 * favourite with "star". getIcon turns a key back into a drawable, and nextIconKey steps through
 * the keys.
 */
package de.talnolor.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.spf.R

/** The take-me-there templates (the home first, then a favourite) and avatar icons, from resources. */
class TakeMeThereResourceProvider(private val context: Context) {
    fun getTemplateItem(index: Int): TakeMeThereItem =
        if (index == 0) TakeMeThereItem(context.getString(R.string.haf_takemethere_home), ICONS[0])
        else TakeMeThereItem(context.getString(R.string.haf_takemethere_favorite), ICONS[1])

    /**
     * Any key other than "home", null included, gets the star drawable.
     */
    fun getIcon(iconKey: String?): Drawable? =
        ContextCompat.getDrawable(context, if (iconKey == ICONS[0]) R.drawable.haf_takemethere_icon_home else R.drawable.haf_takemethere_icon_star)

    /** The icon after [iconKey], round. */
    fun nextIconKey(iconKey: String?): String = ICONS[(ICONS.indexOf(iconKey) + 1) % ICONS.size]

    private companion object {
        /**
         * nextIconKey wraps around this list: "star" gives (1 + 1) % 2 = 0, so "home", and an
         * unknown or null key gives (-1 + 1) % 2 = 0, also "home".
         */
        val ICONS = listOf("home", "star")
    }
}
