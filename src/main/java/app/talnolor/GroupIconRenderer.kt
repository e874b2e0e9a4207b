/*
 * Draws one marker bitmap for a group of drawables. Each drawable is rendered on its own through
 * MapDataBitmapGenerator with no overlay, and the icons are placed in a row of an inflated layout.
 * The whole view is then measured, laid out and drawn into an ARGB bitmap. Favorite groups get a
 * badge painted on top, and the result carries an anchor so the bubble tip sits on the location.
 */
package app.talnolor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import de.talnolor.mapcore.R
import de.talnolor.maps.LocationParamsType

internal class GroupIconRenderer(
    private val group: StyledMarkerAppearance,
    private val context: Context,
    private val selected: Boolean,
) {
    /**
     * Returns null for a single drawable or a DOT or SMALL style. Otherwise it returns a new
     * bitmap with an anchor given as fractions of width and height, built afresh on each call.
     */
    suspend fun render(): BitmapAnchor? {
        if (group.drawables.size == 1) {
            return null
        }

        val maxSize = group.style.markerSize
        if (maxSize == MarkerSize.DOT || maxSize == MarkerSize.SMALL) {
            return null
        }

        val markerView = View.inflate(
            context,
            R.layout.haf_view_group_marker_layout,
            null
        )

        // Selection changes only the group background; each product icon below is rendered with
        // selected set to false.
        val background =
            if (selected) R.drawable.haf_map_group_marker_selected else R.drawable.haf_map_group_marker
        markerView.findViewById<View>(R.id.haf_map_marker_group_background)
            .setBackgroundResource(background)

        val productList = markerView.findViewById<LinearLayout>(R.id.haf_map_marker_group_product_list)

        // One icon per drawable, rendered without overlay
        val productViews: List<ImageView> = group.drawables.map { drawable ->
            ImageView(context).apply {
                // Each icon is a one-drawable appearance that copies the group's priority, size,
                // cluster mode and decoration, with overlay set to NONE and marker type NORMAL.
                setImageBitmap(
                    MapDataBitmapGenerator.renderBitmap(
                        context,
                        StyledMarkerAppearance(
                            listOf(drawable),
                            MarkerStyle(
                                group.style.priority,
                                group.style.markerSize,
                                OverlayMode.NONE,
                                group.style.clusterMode,
                                group.style.decoration
                            ),
                            LocationParamsType.NORMAL,
                            selected = false
                        )
                    ).bitmap
                )
            }
        }

        // Show at most MAX_ITEMS icons, followed by a dots marker
        if (productViews.size > MAX_ITEMS) {
            // For example, 6 drawables add the first 4 icons plus one dots image, 5 children in
            // all. Exactly 4 drawables take the else branch and show all 4 icons without dots.
            productViews.subList(0, MAX_ITEMS).forEach { productList.addView(it) }
            productList.addView(ImageView(context).apply {
                setImageResource(
                    when (maxSize) {
                        MarkerSize.SMALL -> 0
                        MarkerSize.NORMAL -> R.drawable.haf_map_marker_group_normal_dots
                        MarkerSize.LARGE -> R.drawable.haf_map_marker_group_large_dots
                        MarkerSize.LARGEST -> R.drawable.haf_map_marker_group_normal_dots
                        MarkerSize.DOT -> 0
                    }
                )
            })
        } else {
            productViews.forEach { productList.addView(it) }
        }

        // UNSPECIFIED specs let the layout take its natural size, which then fixes the bitmap
        // size. The layout call must come before draw so that the children have positions.
        markerView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val inset = context.resources.getDimensionPixelSize(
            when (maxSize) {
                MarkerSize.SMALL -> 0
                MarkerSize.NORMAL -> R.dimen.haf_map_marker_badge_inset_normal
                MarkerSize.LARGE -> R.dimen.haf_map_marker_badge_inset_large
                MarkerSize.LARGEST -> R.dimen.haf_map_marker_badge_inset_normal
                MarkerSize.DOT -> 0
            }
        )
        val badgeSize = context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_favorite_diameter)
        val width = markerView.measuredWidth
        val height = markerView.measuredHeight

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        markerView.layout(0, 0, width, height)
        markerView.draw(canvas)

        // The badge is drawn after the view so it lies on top, at the right edge, where left is
        // the width minus the badge diameter.
        if (group.markerType == LocationParamsType.FAVORITE) {
            MapDataBitmapGenerator.drawFavoriteBadge(
                context, canvas,
                inset, badgeSize,
                margin = badgeSize / 2 + 10,
                left = width - badgeSize
            )
        }

        val offset = context.resources.getInteger(R.integer.haf_map_offset_bubble_tip)
        // Anchor y is the fraction of the height where the bubble tip ends. With height 100,
        // bottom padding 8 and offset 4 it is 88/100 = 0.88, while x stays centred at 0.5.
        val anchorY = (height - markerView.paddingBottom - offset).toFloat() / height

        return BitmapAnchor(bitmap, PointF(0.5f, anchorY))
    }

    companion object {
        private const val MAX_ITEMS = 4
    }
}
