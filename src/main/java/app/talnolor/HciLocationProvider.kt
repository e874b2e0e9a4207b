package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/**
 * Locations from the HCI server: for query type 2 the places around [LocationQuery.geoPoint]
 * within [LocationQuery.accuracy] metres, nearest first; otherwise the places whose names match
 * the query location's name.
 */
class HciLocationProvider : LocationProvider {

    override fun fetchLocations(context: Context, query: LocationQuery): List<Location> {
        val request = if (query.type == TYPE_NEARBY) {
            HciLocationRequests.locGeoPos(query.geoPoint, query.accuracy, query.maxResults)
        } else {
            HciLocationRequests.locMatch(query.location.name, query.maxResults)
        }
        val result = HciExecutor(context).execute(HttpRequestTask(context), request)
        return HciLocationParser().parse(result, false)
    }

    private companion object {
        const val TYPE_NEARBY = 2
    }
}
