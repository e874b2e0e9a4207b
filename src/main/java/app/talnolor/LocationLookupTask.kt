package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/** Loads a set of locations and looks a name up in it; the outcome goes to [callback]. */
class LocationLookupTask(val context: Context, val callback: Callback, private val loader: () -> LocationIndex) {
    interface Callback {
        fun onResult(data: LocationIndex?, result: Location?)

        fun onError(message: String?)
    }

    val lock = Any()
    var data: LocationIndex? = null

    fun load(): LocationIndex = loader()
}

/** Locations by name. */
class LocationIndex(private val locations: List<Location>) {
    fun lookup(name: String): Location? = locations.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
}

/** A request the server refused, with the text to show. */
class RequestException(val errorText: String) : Exception(errorText)
