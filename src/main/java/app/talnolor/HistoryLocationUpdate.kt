package app.talnolor

import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.Location
import de.talnolor.utils.AppUtils

/**
 * Background task of the location search for the station finder: fetches the server's current data
 * of the picked [location] (same id, else same name), keeps it in the history and delivers it.
 */
class HistoryLocationUpdate(private val fragment: LocationSearchFragment, private val location: Location) : () -> Location {
    override fun invoke(): Location {
        val query = LocationQuery().apply { this.location = this@HistoryLocationUpdate.location }
        val matches = HciLocationProvider().fetchLocations(fragment.requireContext(), query)
        val updated = matches.firstOrNull { location.id != null && it.id == location.id }
            ?: matches.firstOrNull { it.name == location.name }
            ?: location
        LocationHistory(fragment.requireContext()).add(updated)
        AppUtils.runOnUiThread {
            (fragment.getNavigation() as ScreenNavigation).goBack()
            fragment.deliverResult(updated, false)
        }
        return updated
    }
}
