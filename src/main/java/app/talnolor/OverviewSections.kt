package app.talnolor

import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.utils.livedata.Event

/** The connections of a group as loaded so far: [searchResult], whether more are [isLoading], an [error] to show once. */
class ConnectionLoadResult(
    val searchResult: ConnectionGroup?,
    val isLoading: Boolean,
    val error: Event<ConnectionError>?,
    val state: LoadState,
) {
    enum class LoadState { LOADING, COMPLETE }
}

/** Marks night connections (departing from 22:00 to 4:59) of a complete result with [currentConnectionColor]. */
data class NightConnectionTextCalculator(val connections: List<Connection>, val state: ConnectionLoadResult.LoadState) {
    val currentConnectionColor: Int
        get() = if (state == ConnectionLoadResult.LoadState.COMPLETE &&
            connections.any { (it.departure.departureTime % 1440).let { t -> t >= 22 * 60 || t < 5 * 60 } }) NIGHT_COLOR else 0

    private companion object {
        val NIGHT_COLOR = Color.rgb(40, 53, 147)
    }
}

/** A day as the overview compares them. */
typealias CalendarDate = DateTime

fun DateTime.getDay(): Int = toDayNumber()

fun Connection.getDepartureDate(): DateTime = date.atTime(departure.departureTime)

fun Connection.getId(): String = reconstructionKey.orEmpty()

object ConnectionUtils {
    fun getArrivalDate(connection: Connection): DateTime = connection.date.atTime(connection.arrival.arrivalTime)
}

/** Results of the server can not be completed from the device's own data. */
fun ConnectionGroup.supportsHybrid(): Boolean = false

fun ConnectionGroup.canScrollEarlier(): Boolean = (this as? ScrollableConnection)?.canScrollBackward == true

fun ConnectionGroup.canScrollLater(): Boolean = (this as? ScrollableConnection)?.canScrollForward == true

fun ConnectionGroup.getRequestParams(): ConnectionRequest = request

fun ConnectionGroup.getConnectionCount(): Int = connectionCount

/** The connections come in the order of the request's time: departures, or arrivals for an arrival request. */
fun ConnectionGroup.getSortType(): TalnolorDataTypes.ConnectionSortType = TalnolorDataTypes.ConnectionSortType.TIME_AUTO

/** Whether the request keeps only some journeys (its journey filter). */
val ConnectionRequest.isFiltered: Boolean get() = filterMode != 0

val ConnectionRequest.filter: List<String>? get() = filterKeys

/** Redraws [adapter] on each update event of its view model (the fares came). */
class AdapterEventObserver(private val adapter: RecyclerView.Adapter<*>, @Suppress("UNUSED_PARAMETER") kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) = adapter.notifyDataSetChanged()
}
