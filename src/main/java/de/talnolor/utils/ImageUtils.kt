package de.talnolor.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.talnolor.Message

/** Icons of the app's data. */
object ImageUtils {
    /** The icon of a message. */
    @JvmStatic
    fun getMessageIconByType(context: Context, message: Message): Drawable =
        ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info)!!
}
