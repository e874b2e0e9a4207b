package app.talnolor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat

/** Draws marker bitmaps: one icon on its background colour, and the favourite badge. */
object MapDataBitmapGenerator {
    /** The first drawable of [appearance] on its background colour, in its foreground colour. */
    fun renderBitmap(context: Context, appearance: StyledMarkerAppearance): BitmapAnchor {
        val size = (context.resources.displayMetrics.density * SIZES.getValue(appearance.style.markerSize)).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        appearance.primaryBackgroundColor?.let { canvas.drawColor(it) }
        appearance.primaryDrawableResId?.let { ContextCompat.getDrawable(context, it) }?.apply {
            setBounds(0, 0, size, size)
            appearance.drawables.first().foregroundColor?.let { setTint(it) }
            draw(canvas)
        }
        return BitmapAnchor(bitmap, android.graphics.PointF(0.5f, 0.5f))
    }

    /** A badge of [size] pixels at [left], [margin] from the top, inside [inset]. */
    fun drawFavoriteBadge(context: Context, canvas: Canvas, inset: Int, size: Int, margin: Int, left: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW }
        val radius = size / 2f
        canvas.drawCircle(left - inset + radius, margin - radius + inset, radius, paint)
    }

    private val SIZES = mapOf(MarkerSize.DOT to 6, MarkerSize.SMALL to 12, MarkerSize.NORMAL to 20, MarkerSize.LARGE to 28, MarkerSize.LARGEST to 36)
}
