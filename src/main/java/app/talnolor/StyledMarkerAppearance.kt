/*
 * Describes how a map marker is drawn: an ordered list of drawables with optional colours, plus
 * style, marker type, selection and cluster size. fromLocationParams picks the drawables in three
 * steps: clusters use the style's product icon, PROD styles get one drawable per product class,
 * and any other case, or a PROD style yielding no usable drawable, falls back to the location's
 * own icon. The primary getters read only the first drawable, so list order decides which icon and
 * colour lead.
 */
package app.talnolor

import android.content.Context
import de.talnolor.data.Product
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import de.talnolor.utils.LocationResourceProvider
import de.talnolor.utils.ProductResourceProvider

data class StyledMarkerAppearance(
    val drawables: List<DrawableAppearance>,
    val style: MarkerStyle,
    val markerType: LocationParamsType,
    val applyAccessibilityPadding: Boolean = true,
    val selected: Boolean = false,
    val clusterSize: Int = 1,
) {

    val primaryBackgroundColor: Int?
        get() = drawables.firstOrNull()?.backgroundColor

    val primaryDrawableResId: Int?
        get() = drawables.firstOrNull()?.drawable?.takeIf { it != 0 }

    data class DrawableAppearance(
        val drawable: Int,
        val backgroundColor: Int?,
        val foregroundColor: Int?,
    )

    companion object {
        @JvmStatic
        fun fromLocationParams(
            context: Context,
            locationParams: LocationParams,
            style: MarkerStyle,
        ): StyledMarkerAppearance {
            val drawables: List<DrawableAppearance> =
                (if (locationParams.type == LocationParamsType.CLUSTER) {
                    style.icon?.let { product ->
                        val provider = ProductResourceProvider(context, product)
                        listOf(
                            DrawableAppearance(
                                drawable = provider.mapDrawableResourceId,
                                backgroundColor = provider.backgroundColor,
                                foregroundColor = provider.foregroundColor,
                            )
                        )
                    } ?: emptyList()
                } else if (style.type == MarkerStyleType.PROD) {
                    // one drawable per product class, in the order of the location's products
                    val products: List<Product> = buildList {
                        locationParams.location.products.forEach {
                            // The first product of each class wins; products A (class 1), B (class
                            // 2), C (class 1) give A then B.
                            if (!any { product -> product.productClass == it.productClass }) add(it)
                        }
                    }
                    // Products whose drawable id is 0 are dropped; if none remain, takeIf yields
                    // null and the location fallback is used.
                    products.map { product ->
                        val provider = ProductResourceProvider(context, product)
                        DrawableAppearance(
                            drawable = provider.mapDrawableResourceId,
                            backgroundColor = provider.backgroundColor,
                            foregroundColor = provider.foregroundColor,
                        )
                    }.filter { it.drawable != 0 }.takeIf { it.isNotEmpty() }
                } else null)
                    ?: listOf(
                        locationParams.location.let { location ->
                            DrawableAppearance(
                                drawable = LocationResourceProvider(
                                    context,
                                    location
                                ).mapDrawableResource,
                                backgroundColor = location.icon?.let {
                                    // Colour values of 0 count as unset and become null, as the
                                    // foreground colour does below.
                                    if (it.backgroundColor != 0) it.backgroundColor else null
                                },
                                foregroundColor = location.icon?.foregroundColor?.takeIf { it != 0 },
                            )
                        }
                    )

            // applyAccessibilityPadding keeps its default of true, and clusterSize is the size of
            // clusteredLocations, so an empty list gives 0 rather than the default 1.
            return StyledMarkerAppearance(
                drawables = drawables,
                style = style,
                markerType = locationParams.type,
                selected = locationParams.selected,
                clusterSize = locationParams.clusteredLocations.size,
            )
        }
    }
}
