package app.talnolor

import de.talnolor.data.Location
import de.talnolor.data.request.CancelableTask
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * One location query run off the UI thread against a data provider; its [listener] is told the
 * places found or the error (also for a null query), unless the request was canceled through [task] first.
 */
class PositionRequest(private val provider: PositioningHelper.DataProvider, private val query: LocationQuery?) {
    /** Told the outcome on the worker thread. */
    interface Listener {
        fun onResult(locations: List<Location>)

        fun onError(error: Exception)
    }

    var listener: Listener? = null

    @Volatile
    private var canceled = false
    private var future: Future<*>? = null

    @JvmField
    val task = CancelableTask {
        canceled = true
        future?.cancel(true)
    }

    fun start() {
        future = executor.submit {
            val outcome = runCatching { provider.fetchLocations(query!!) }
            if (canceled) return@submit
            outcome.fold({ listener?.onResult(it) }, { listener?.onError(it as? Exception ?: RuntimeException(it)) })
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}
