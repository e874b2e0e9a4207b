package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/** Gives the source of places around a position: the HCI server. */
object PositioningHelper {
    /** Locations for a query, with the context the provider needs already bound. */
    fun interface DataProvider {
        @Throws(NetworkException::class)
        fun fetchLocations(query: LocationQuery): List<Location>
    }

    @JvmStatic
    fun getDataProvider(context: Context): DataProvider = ContextLocationSource(context)
}
