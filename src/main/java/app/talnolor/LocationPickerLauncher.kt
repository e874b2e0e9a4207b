/*
 * Opens a location search screen and routes its answer back through FragmentResultManager under
 * requestKey. openLocationSearch hands requestKey to the search fragment. observeLocation
 * registers a listener tied to lifecycleOwner, which turns the result bundle into a Location for
 * the callback.
 */
package app.talnolor

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.LifecycleOwner
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.Location

class LocationPickerLauncher(val lifecycleOwner: LifecycleOwner, val talnolorViewNavigation: NavigationState, val requestKey: String) : LocationPicker {
    private class LocationResultListener(private val callback: LocationPicker.Callback) : FragmentResultListener {
        override fun onFragmentResult(requestKey: String, result: Bundle) {
            // A canceled search ends here without calling the callback.
            if (result.getBoolean("LocationSearch.Canceled")) {
                return
            }

            // The picked location arrives as a string and is rebuilt with Location.createLocation.
            val location = Location.createLocation(result.getString("LocationSearch.ResultLocation"))
            callback.onLocationPicked(location)
        }
    }

    override fun openLocationSearch(configuration: LocationSearchConfiguration, optionCheckboxLabel: String?) {
        val locationSearchFragment = LocationSearchFragment()
        locationSearchFragment.setLocationSearchArgs(configuration, requestKey, null)
        talnolorViewNavigation.navigate(locationSearchFragment, null, 7)
    }

    fun observeLocation(callback: LocationPicker.Callback) {
        FragmentResultManager.instance.setResultListener(requestKey, lifecycleOwner, LocationResultListener(callback))
    }
}
