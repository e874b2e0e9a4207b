package de.talnolor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.talnolor.JourneyDetails

/** The product icon of a board entry: its line name on a dark label. */
class ProductResourceProvider(private val context: Context, private val details: JourneyDetails) {
    /** The icon of a section of a connection: its ride's line, a walk has none. */
    constructor(context: Context, section: app.talnolor.Section) : this(context, JourneyDetails(
        (section as? app.talnolor.JourneySection)?.journey ?: de.talnolor.data.Journey("", "", 0, null, app.talnolor.DateTime()), section.departure))

    /** The label in a small height (24 px), none for a walk. */
    val smallBitmap: Bitmap? get() = if (details.journey.name.isEmpty()) null else getBitmap(24)

    /** The background colour of the label. */
    val backgroundColor: Int get() = if (details.journey.name.isEmpty()) Color.LTGRAY else Color.DKGRAY

    /** The label, [maxHeight] pixels high. */
    fun getBitmap(maxHeight: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = maxHeight * 0.7f }
        val name = details.journey.name
        val bitmap = Bitmap.createBitmap(paint.measureText(name).toInt() + maxHeight / 2, maxHeight, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.DKGRAY)
            drawText(name, maxHeight / 4f, maxHeight * 0.75f, paint)
        }
        return bitmap
    }
}
