package app.talnolor

import de.talnolor.data.Location
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ErrorMessageFormatter

/** Puts the places of a nearby query into the screen's list, or shows why the query failed. */
class NearbyResultListener(private val fragment: NearbyLocationsFragment) : PositionRequest.Listener {
    override fun onResult(locations: List<Location>) {
        AppUtils.runOnUiThread {
            fragment.adapter.setLocations(locations)
            fragment.setRefreshing(false)
        }
    }

    override fun onError(error: Exception) {
        AppUtils.runOnUiThread {
            fragment.setRefreshing(false)
            NearbyLocationsFragment.showText(fragment, ErrorMessageFormatter.formatErrorForOutput(fragment.requireContext(), error))
        }
    }
}
