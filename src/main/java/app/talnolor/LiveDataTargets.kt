package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Location
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

/** The rows of events, with a text shown when there are none and a progress indicator while they load. */
class EventAdapter(val emptyView: TextView, val loadingIndicator: de.talnolor.ui.view.EmptyAdapterView) {
    // SwitchObserver 0: the events shown
    var items: List<*>? = null

    /** Shows [emptyView] only while there is no event. */
    fun refresh() {
        emptyView.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}

/** The filter of the events screen. */
open class EventFilterFragment : BaseScreenFragment() {
    var filterBar: EventFilterBar? = null
    private val model = EventFilterViewModel()

    fun viewModel(): EventFilterViewModel = model

    // SwitchObserver 0, ActionClickListener 2: the events on the map and their filter
    private val events = EventViewModel()

    /** The events map on phones, made when the first events come. */
    var mapFragment: de.talnolor.map.screen.MapScreen? = null

    /** The event shown on the map. */
    var currentEvent: MapEvent? = null

    fun eventViewModel(): EventViewModel = events

    fun mapViewModel(): de.talnolor.map.viewmodel.MapViewModel =
        de.talnolor.map.viewmodel.MapViewModel.forScreen(requireActivity(), mapFragment)

    /** Applies the filter bar's filter to the events; [clear] drops it first. */
    fun updateFilter(clear: Boolean) {
        if (clear) filterBar?.activeFilter = null
        events.filter.value = filterBar?.activeFilter
    }
}

/** The events: the one picked and the filter they are shown with. */
class EventViewModel : ViewModel() {
    val selected = MutableLiveData<MapEvent?>()
    val filter = MutableLiveData<Any?>()
}

/** The screen navigation of the tariff list. */
fun TariffListScreen.screenNavigation(): NavigationState = getNavigation()

/** How tariff lists show their fares: 0 as a list. */
val TariffListScreen.Companion.tariffListMode: Int get() = 0

/** The scale bar of a map, sized for the screen. */
class MapScaleController(private val view: TextView) {
    fun update(context: Context) {
        view.textSize = context.resources.displayMetrics.density * 4
    }
}

/** What an e-mobility vehicle is. */
enum class VehicleType { TYPE_PEDELEC, TYPE_CAR }

/** The tickets of the user in a list. */
class TicketListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var tickets: List<Any?> = emptyList()

    override fun getItemCount() = tickets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = tickets[position].toString()
    }
}

/** A push alert that repeats, under the name of the push screens. */
typealias RepeatingPushSubscription = RepeatingPushAbo

/** A screen about a push subscription. */
typealias PushSubscriptionScreen = BaseScreenFragment

/** The anti-vias a request may have. */
class AntiViaConfig(private val maxCount: Int) {
    fun getMaxCount() = maxCount

    companion object {
        @JvmField
        val DEFAULT = AntiViaConfig(2)
    }
}


/** Shows the connection of [state] on the details [screen]. */
class ConnectionClickListener(private val screen: ConnectionDetailsScreen, private val state: ConnectionDetailsState?, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        state?.connection?.let { screen.showConnection(it) }
    }
}
