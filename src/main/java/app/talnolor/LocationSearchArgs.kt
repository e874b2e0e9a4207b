package app.talnolor

import android.os.Bundle
import java.io.Serializable

/** Sets the arguments of a location search: its configuration and where its result goes. */
fun LocationSearchFragment.setLocationSearchArgs(configuration: LocationSearchConfiguration, requestKey: String, result: Serializable?) {
    arguments = Bundle().apply {
        putSerializable("LocationSearch.LocationResult", LocationResultCallback(requestKey, result))
        putSerializable("LocationSearchScreen.LocationSearchConfiguration", configuration)
    }
}
