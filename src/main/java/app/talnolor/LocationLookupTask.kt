package app.talnolor

import android.content.Context
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location

/**
 * Loads a set of locations and looks a name up in it; the outcome goes to [callback]. Made for a
 * point, it is a Runnable that names the point after the nearest place of the HCI server.
 */
class LocationLookupTask(val context: Context, val callback: Callback, private val loader: () -> LocationIndex) : Runnable {
    private var pointLookup: (() -> Unit)? = null

    /**
     * A location of [type] at [point] (with [accuracyInMeters]), named after the nearest place the
     * HCI server knows (empty when none), goes to [dispatcher].
     */
    constructor(dispatcher: LocationCallbackDispatcher, context: Context, point: GeoPoint, type: Int, accuracyInMeters: Int?) :
        this(context, NO_CALLBACK, { LocationIndex(emptyList()) }) {
        pointLookup = {
            val query = LocationQuery().apply { this.type = 2; geoPoint = point; maxResults = 1 }
            val nearest = HciLocationProvider().fetchLocations(context, query).firstOrNull()
            dispatcher.dispatch(Location(nearest?.name ?: "", point.longitudeE6, point.latitudeE6).also {
                it.type = type
                it.accuracyInMeters = accuracyInMeters
            })
        }
    }

    override fun run() {
        pointLookup?.invoke()
    }

    interface Callback {
        fun onResult(data: LocationIndex?, result: Location?)

        fun onError(message: String?)
    }

    val lock = Any()
    var data: LocationIndex? = null
    /** The location that [process] found. */
    var result: Location? = null
    /** Told the name that [process] found (DispatchRunnable2 case 13): a [LocationNameRequest.Callback]. */
    var listener: Any? = null

    fun load(): LocationIndex = loader()

    /** Looks [name] up in [data]; a name that is not there is a [LocationException]. */
    fun process(name: String) {
        result = data?.lookup(name) ?: throw LocationException(context.getString(de.talnolor.common.R.string.haf_error_location_unknown))
    }

    private companion object {
        val NO_CALLBACK = object : Callback {
            override fun onResult(data: LocationIndex?, result: Location?) {}

            override fun onError(message: String?) {}
        }
    }
}

/** Locations by name. */
class LocationIndex(private val locations: List<Location>) {
    fun lookup(name: String): Location? = locations.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
}

/** A request the server refused, with the text to show. */
class RequestException(val errorText: String) : Exception(errorText)
