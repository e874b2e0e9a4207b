package app.talnolor

import android.content.Context
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location

/**
 * A search for the places around [point]: at most [maxResults] of them, within [radius] metres
 * (null leaves it to the server), nearest first.
 */
open class PlaceSearchBase(val point: GeoPoint, val context: Context, val maxResults: Int, val radius: Int?) {

    @Throws(NetworkException::class)
    fun search(): List<Location> {
        val query = LocationQuery()
        query.type = 2
        query.geoPoint = point
        query.accuracy = radius
        query.maxResults = maxResults
        return HciLocationProvider().fetchLocations(context, query)
    }
}
