/*
 * Passes a GeoPoint, a context and two integers unchanged to PlaceSearchBase and adds no behaviour
 * of its own.
 */
package app.talnolor

import android.content.Context

import de.talnolor.data.GeoPoint

internal class GeoPointPlaceSearch(
    point: GeoPoint,
    context: Context,
    instance: Int,
    value: Int?
) : PlaceSearchBase(point, context, instance, value)
