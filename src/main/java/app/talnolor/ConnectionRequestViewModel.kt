package app.talnolor

import androidx.lifecycle.ViewModel
import de.talnolor.data.Location

/** The connection request that a planner screen edits. */
class ConnectionRequestViewModel : ViewModel() {
    private val conReqParams = RequestParamsHolder()

    fun getConReqParams(): RequestParamsHolder = conReqParams
}

/** The parameters of a connection request. */
class ConnectionRequestParams {
    var start: Location? = null
}

/** Holds the current request parameters; changes go through [update]. */
class RequestParamsHolder {
    private val params = ConnectionRequestParams()

    fun current(): ConnectionRequestParams = params

    fun update(update: LocationParamUpdate) = update.applyTo(params)
}

/** Makes [station], picked for [fragment]'s request, its start. */
class LocationParamUpdate(val station: Location, val fragment: LocationFragment) {
    fun applyTo(params: ConnectionRequestParams) {
        params.start = station
    }
}
