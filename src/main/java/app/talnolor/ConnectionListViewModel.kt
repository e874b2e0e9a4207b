package app.talnolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.data.Location

/** The request parameters that a planner screen works with. */
typealias BaseRequestParams = OptionsState

/** The start of a connection request. */
val OptionsState.start: Location? get() = (this as? ConnectionRequest)?.origin

/** A section of a connection picked on its map or details (a negative index picks none). */
class SectionSelection(val sectionIndex: Int)

/** What the details of a connection show: the [connection], the picked section and the request it was found for. */
class ConnectionDetailsState(val connection: Connection?, val selection: SectionSelection? = null, val requestParams: ConnectionRequest? = null)

/**
 * The connection that the details screen and its map show, shared with the list it was picked from
 * through a view model scope (argument de.talnolor.planner.overview.viewmodel_scope).
 */
open class ConnectionListViewModel : ConnectionDetailsViewModel() {
    val detailsState = MutableLiveData(ConnectionDetailsState(null))
    var requestId: String? = null
        private set

    /** Shows [connection] (found by the request [requestId]) for the request already set. */
    fun setConnection(connection: Connection?, requestId: String?) {
        this.requestId = requestId
        detailsState.value = ConnectionDetailsState(connection, null, detailsState.value?.requestParams)
    }

    fun setRequestParams(params: ConnectionRequest?) {
        detailsState.value?.let { detailsState.value = ConnectionDetailsState(it.connection, it.selection, params) }
    }

    /** Picks the section [index] of the shown connection (negative: the whole connection). */
    fun selectSection(index: Int) {
        detailsState.value?.let { detailsState.value = ConnectionDetailsState(it.connection, SectionSelection(index), it.requestParams) }
    }
}

/** The view model of details opened from a list of single connections. */
class SingleConnectionViewModel : ConnectionListViewModel()

/** The view model of details opened from a list of connection groups. */
class GroupConnectionViewModel : ConnectionListViewModel()
