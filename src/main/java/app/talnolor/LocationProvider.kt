package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/** A source of locations for a [LocationQuery]. */
interface LocationProvider {
    @Throws(NetworkException::class)
    fun fetchLocations(context: Context, query: LocationQuery): List<Location>
}
