package app.talnolor

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.maps.events.CameraEvent
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.ProductGroupResourceProvider
import kotlinx.coroutines.CoroutineScope

/** A place with what its info screen shows: its station number and its tariff. */
class InfoLocation(val location: Location, val stationNumber: Int, val tariff: TariffData?) {
    val type: Int get() = location.type
}

class LocationResult(val location: InfoLocation)

/** The info of one location: details, product groups, station infos, the map and its tariff. */
open class LocationInfoScreen : BaseScreenFragment() {
    lateinit var location: InfoLocation
    val detailsAdapter = LocationDetailsAdapter()
    var detailsView: View? = null
    val productGroups by lazy { ProductGroups(requireContext()) }
    val stationInfoAdapter = StationInfoAdapter()
    var stationInfoView: View? = null
    var mapViewModel: LocationMapModel? = null
    val tariffModel = TariffModel()
    var productsView: View? = null

    /** The rows of a location's details: its name and coordinates. */
    class LocationDetailsAdapter : BaseAdapter() {
        private var location: InfoLocation? = null
        private var rows: List<String> = emptyList()

        fun setLocation(location: InfoLocation?) {
            this.location = location
        }

        fun refresh() {
            rows = location?.location?.let { listOf(it.name, "${it.y / 1e6}, ${it.x / 1e6}") }.orEmpty()
            notifyDataSetChanged()
        }

        fun entryCount() = rows.size
        override fun getCount() = rows.size
        override fun getItem(position: Int) = rows[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View =
            (convertView as? TextView ?: TextView(parent.context)).apply { text = rows[position] }
    }

    /** The product groups of the location and their texts. */
    class ProductGroups(val context: Context) {
        var location: InfoLocation? = null
        var resourceProvider: ProductGroupResourceProvider? = null
        val changes = MutableLiveData(0)

        fun notifyChanged() {
            changes.postValue((changes.value ?: 0) + 1)
        }
    }

    class StationInfoAdapter {
        var entries: List<String> = emptyList()
        val shown = MutableLiveData<List<String>>()

        fun refresh() {
            shown.value = entries
        }
    }

    class TariffModel {
        val result = MutableLiveData<LoadResult<TariffData?>>()
    }
}

/** A location on a map: the one shown and the one centred. */
class LocationMapModel {
    val shown = MutableLiveData<InfoLocation?>()
    val center = MutableLiveData<InfoLocation?>()

    fun showLocation(location: InfoLocation) {
        shown.value = location
    }

    fun centerOn(location: InfoLocation, animate: Boolean) {
        center.value = location
    }
}

/** A loaded value or the error that kept it from loading. */
class LoadResult<T>(val data: T, val error: Throwable?)

/** The host of a screen: the activity that shows it. */
object Screens {
    class Host(private val activity: androidx.fragment.app.FragmentActivity) {
        /** Rebuilds the app bar of the screen shown. */
        fun update() = activity.invalidateOptionsMenu()
    }

    @JvmStatic
    fun host(fragment: Fragment) = Host(fragment.requireActivity())
}

/** The infos kept for stations, by station number. */
object StationInfos {
    val infos = HashMap<String, List<String>>()

    @JvmStatic
    fun load(context: Context, type: String?, stationNumber: String): List<String> = infos[stationNumber].orEmpty()
}

/** Tariff data to show. */
object TariffFactory {
    /** The tariff's data; without [withPrices] none of its prices. */
    @JvmStatic
    fun create(context: Context, tariff: TariffData?, withPrices: Boolean, filter: Any?): TariffData? = tariff
}

/** The mobility layer of a map: its state follows the camera while the layer is enabled. */
class MobilityMapController(val viewModel: de.talnolor.map.viewmodel.MapViewModel) {
    /** What the layer shows: the camera event it was made for, none when off. */
    class State(val cameraEvent: CameraEvent?)

    var cameraEvent: CameraEvent? = null
    val state = MutableLiveData<State>()

    fun createState(event: CameraEvent?) = State(event)

    fun applyState(state: State) {
        this.state.value = state
    }
}

/** The mobility part of a map's configuration. */
class MobilityMapConfiguration(val enabled: Boolean?)

/** The mobility part of a map's configuration; config MOBILITY_MAP_ENABLED. */
val de.talnolor.maps.data.MapConfiguration.mobilityMapConfiguration: MobilityMapConfiguration?
    get() = MainConfig.instance.get("MOBILITY_MAP_ENABLED")?.let { MobilityMapConfiguration(it.toBoolean()) }

/** The actions of the planner's request: its start mode, parameters and searches. */
class RequestActions(val context: Context, private val model: ConnectionRequestViewModel) {
    var startMode = MainConfig.RequestStartMode.AUTOMATIC_START

    /** The current request parameters. */
    inner class ParamsHolder {
        fun get(): ConnectionRequest? = model.state.value

        fun set(params: ConnectionRequest?) = model.setRequestParams(params)
    }

    val requestParams = ParamsHolder()
    val searches = MutableLiveData<ConnectionRequest>()

    fun search(kind: RequestTrigger.Kind) {
        requestParams.get()?.let { searches.value = ConnectionRequest(it) }
    }

    fun startSearch() = search(RequestTrigger.Kind.ANY)
}

/** What started a search. */
object RequestTrigger {
    enum class Kind { ANY }
}

/** A preset the planner applies on its first start (100: from here, 200: no destination). */
class PlannerConfiguration {
    var presetPending = false
    var presetCode: Int? = null
}

/** The details of a connection, its update and the actions its screens take. */
open class ConnectionDetailsViewModel : ViewModel() {
    /** Something the details screen does once. */
    fun interface Action {
        suspend fun perform(screen: MonitorScreen)
    }

    val requestState = MutableLiveData<ConnectionRequest?>()
    val connection = MutableLiveData<Connection?>()
}

/** Sets [connection] as the one the details show for [request]. */
class UpdateConnectionTask(private val viewModel: ConnectionDetailsViewModel, private val connection: Connection, private val request: ConnectionRequest) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.requestState.value = request
        viewModel.connection.value = connection
    }
}

/** Whether a connection can be shown: it has sections. */
object ConnectionChecks {
    @JvmStatic
    fun isComplete(connection: Connection) = connection.sectionCount > 0
}


/** A screen that watches a connection and takes its actions. */
open class MonitorScreen : BaseScreenFragment()

/** Performs an action on the screen. */
class HandleActionTask(private val action: ConnectionDetailsViewModel.Action, private val screen: MonitorScreen) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = action.perform(screen)
}
