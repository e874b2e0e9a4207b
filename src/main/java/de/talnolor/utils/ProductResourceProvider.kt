package de.talnolor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.talnolor.JourneyDetails

/** The product icon of a board entry: its line name on a dark label. */
class ProductResourceProvider(private val context: Context, private val details: JourneyDetails?) {
    private var section: app.talnolor.Section? = null

    /** The icon of a connection [section]. */
    constructor(context: Context, section: app.talnolor.Section) : this(context, null) {
        this.section = section
    }

    /** A ride or a walk. */
    fun getDrawableResourceId(): Int = if (section is app.talnolor.JourneySection) de.talnolor.android.R.drawable.haf_prod_ride else de.talnolor.android.R.drawable.haf_prod_walk

    /** The label, [maxHeight] pixels high. */
    fun getBitmap(maxHeight: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = maxHeight * 0.7f }
        val name = details!!.journey.name
        val bitmap = Bitmap.createBitmap(paint.measureText(name).toInt() + maxHeight / 2, maxHeight, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.DKGRAY)
            drawText(name, maxHeight / 4f, maxHeight * 0.75f, paint)
        }
        return bitmap
    }
}
