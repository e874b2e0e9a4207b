package de.talnolor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.talnolor.JourneyDetails
import de.talnolor.data.Product
import de.talnolor.spf.R

/** The product icon of a board entry (its line name on a dark label), or of a [product] on the map. */
class ProductResourceProvider private constructor(private val context: Context, private val details: JourneyDetails?, private val product: Product?) {
    constructor(context: Context, details: JourneyDetails) : this(context, details, null)

    constructor(context: Context, product: Product) : this(context, null, product)

    /** The icon of a section of a connection: its ride's line, a walk has none. */
    constructor(context: Context, section: app.talnolor.Section) : this(context, JourneyDetails(
        (section as? app.talnolor.JourneySection)?.journey ?: de.talnolor.data.Journey("", "", 0, null, app.talnolor.DateTime()), section.departure))

    /** The label in a small height (24 px), none for a walk. */
    val smallBitmap: Bitmap? get() = if (details!!.journey.name.isEmpty()) null else getBitmap(24)

    /** The product's map icon. */
    val mapDrawableResourceId: Int get() = R.drawable.haf_map_marker_product

    /** The colour of the product's class (of a label: dark, light grey for a walk), and white for its icon. */
    val backgroundColor: Int get() = when {
        product != null -> CLASS_COLORS[Integer.numberOfTrailingZeros(product.productClass) % CLASS_COLORS.size]
        details!!.journey.name.isEmpty() -> Color.LTGRAY
        else -> Color.DKGRAY
    }
    val foregroundColor: Int get() = Color.WHITE

    /** A ride or a walk. */
    fun getDrawableResourceId(): Int = if (details?.journey?.name.isNullOrEmpty()) de.talnolor.android.R.drawable.haf_prod_walk else de.talnolor.android.R.drawable.haf_prod_ride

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

    private companion object {
        val CLASS_COLORS = intArrayOf(0xFFC62828.toInt(), 0xFF2E7D32.toInt(), 0xFF1565C0.toInt(), 0xFF6A1B9A.toInt(), 0xFFEF6C00.toInt())
    }
}
