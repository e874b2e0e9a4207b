package de.talnolor.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Drawables by resource name. */
object GraphicUtils {
    /** The drawable resource [name]; null without a name or such a resource. */
    @JvmStatic
    fun getDrawableByName(context: Context, name: String?): Drawable? {
        if (name.isNullOrEmpty()) return null
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    /** The id of the drawable resource [name]; [default] without a name or such a resource. */
    @JvmStatic
    fun getIconResIdByName(context: Context, name: String?, default: Int): Int =
        if (name.isNullOrEmpty()) default else context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 } ?: default
}
