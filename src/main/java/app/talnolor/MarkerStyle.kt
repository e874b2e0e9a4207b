package app.talnolor

import android.graphics.Bitmap
import android.graphics.PointF
import de.talnolor.data.Product

/**
 * How a layer's markers look: their [priority] among overlapping markers, size, overlay and
 * cluster handling, [decoration], the product icon that stands for a cluster ([icon]) and whether
 * a place shows one icon per product class ([type] PROD) or its own icon.
 */
data class MarkerStyle(
    val priority: Int = 0,
    val markerSize: MarkerSize = MarkerSize.NORMAL,
    val overlayMode: OverlayMode = OverlayMode.NONE,
    val clusterMode: Boolean = false,
    val decoration: Int = 0,
    val icon: Product? = null,
    val type: MarkerStyleType = MarkerStyleType.LOC,
)

enum class MarkerSize { DOT, SMALL, NORMAL, LARGE, LARGEST }

/** What a marker draws over its icon. */
enum class OverlayMode { NONE }

/** A place's own icon, or one icon per product class. */
enum class MarkerStyleType { LOC, PROD }

/** A marker's bitmap and the point of it (fractions of its size) that sits on the marker's place. */
class BitmapAnchor(val bitmap: Bitmap, val anchor: PointF)
