package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/** The places for a query from the app's location provider (the HCI server), with the app context bound. */
class ContextLocationSource(context: Context) : PositioningHelper.DataProvider {
    private val appContext = context.applicationContext
    private val provider = HciLocationProvider()

    override fun fetchLocations(query: LocationQuery): List<Location> = provider.fetchLocations(appContext, query)
}
