/*
 * Turns a resolved device position into a picked location and posts it, marked as not canceled, as
 * the location search's result through the fragment result manager.
 */
package app.talnolor

import android.os.Bundle
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.Location
import de.talnolor.positioning.GeoPositioning
import de.talnolor.utils.CurrentPositionResolver

/**
 * Takes the resolved device position as the picked current-position [location] (type 98) and hands
 * it to the location search ("locSearchInternal").
 */
class PositionResolvedCallback(
    @Suppress("UNUSED_PARAMETER") listener: LocationListAdapter.LocationClickListener,
    private val location: Location,
    @Suppress("UNUSED_PARAMETER") type: Int,
) : CurrentPositionResolver.Callback {
    override fun onPositionResolved(position: GeoPositioning) {
        // Longitude comes before latitude in this constructor; the name is kept from the given
        // location.
        val resolved = Location(location.name, position.longitude, position.latitude).apply {
            type = 98
            wasCurrentPosition = true
            // toInt truncates, so an accuracy of 12.9 becomes 12 metres; an unknown accuracy stays
            // null.
            accuracyInMeters = position.accuracy?.toInt()
        }
        FragmentResultManager.instance.setResult("locSearchInternal", Bundle().apply {
            putBoolean("LocationSearch.Canceled", false)
            putString("LocationSearch.ResultLocation", resolved.locationAsString)
        })
    }
}
