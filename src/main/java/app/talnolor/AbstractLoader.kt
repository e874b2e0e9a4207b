package app.talnolor

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A loader of data from the backend: its [observers], the [requestHandle] its requests run on, and
 * its [loadingState] as LiveData.
 */
abstract class AbstractLoader<T> {
    var state: LoaderState? = null

    val observers: MutableList<T> = CopyOnWriteArrayList()

    /** The HTTP requester of the running request; cancelling it ends the request. */
    val requestHandle: HttpRequester by lazy { HttpRequestTask(de.talnolor.utils.AppUtils.appContext) }

    val loadingState = MutableLiveData<LoadingState>()

    val isLoading = MutableLiveData(false)

    /** True once the loader holds data that a new load refreshes. */
    val isRefreshable = MutableLiveData(false)

    /** Whether the device can reach the backend now. */
    abstract fun getConnectionStatus(): ConnectionError

    /** How HCI traffic is recorded. */
    enum class RecordingMode { ON, ON_TOGGLE, ON_DEFAULT, LOAD, STORE }
}

/** The state object a loader starts with. */
class LoaderState

/** The state of a load: still loading, done with its data ([DetailState]) or failed ([ErrorState]). */
sealed class LoadingState {
    object Loading : LoadingState()
}

/** A finished tariff load. */
class DetailState(val tariffData: TariffData) : LoadingState()

/** A failed load. */
class ErrorState(val error: ConnectionError) : LoadingState()

/** A task run in the background; [onExecute] does its work and returns its result. */
abstract class BackgroundTask(val context: android.content.Context) {
    abstract fun onExecute(): Any?
}

/** Told the tariff data a loader has loaded. */
interface TariffListener {
    fun onTariffData(tariffData: TariffData)
}

/** The input of a tariff search: start, target, travel time (null: now) and an optional tariff context. */
class TariffParams(val departure: de.talnolor.data.Location?, val arrival: de.talnolor.data.Location?, val dateTime: DateTime?, val tariffContext: String?)
