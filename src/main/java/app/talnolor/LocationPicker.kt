package app.talnolor

import de.talnolor.data.Location

/** Opens the location search for a screen and hands it the picked location. */
interface LocationPicker {
    fun interface Callback {
        /** [location] is null when the search ended without one (empty free text). */
        fun onLocationPicked(location: Location?)
    }

    fun openLocationSearch(configuration: LocationSearchConfiguration, optionCheckboxLabel: String?)
}
