package app.talnolor

import de.talnolor.data.Location

/** The connection request that a planner screen edits. */
class ConnectionRequestViewModel : OptionsViewModel<ConnectionRequest>() {
    private val conReqParams = RequestParamsHolder(this)

    init {
        setRequestParams(ConnectionRequest())
    }

    fun getConReqParams(): RequestParamsHolder = conReqParams
}

/** The current request parameters of [model]; changes go through [update]. */
class RequestParamsHolder(private val model: OptionsViewModel<ConnectionRequest>) {
    fun current(): ConnectionRequest = model.state.value!!

    fun update(update: LocationParamUpdate) = model.update { update.applyTo(current()) }
}

/** Makes [station], picked for [fragment]'s request, its start. */
class LocationParamUpdate(val station: Location, val fragment: LocationFragment) {
    fun applyTo(params: ConnectionRequestParams) {
        params.origin = station
    }
}
