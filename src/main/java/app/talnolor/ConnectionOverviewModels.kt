package app.talnolor

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.talnolor.data.Location
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_TariffSearch
import de.talnolor.hci.model.HCIServiceResult_TariffSearch
import de.talnolor.utils.AppUtils
import de.talnolor.utils.Result
import de.talnolor.utils.livedata.Event
import kotlinx.coroutines.launch
import java.util.WeakHashMap

/** The screen kinds that tracking names. */
typealias TrmScreenType = ScreenType

/** The line label of a ride. */
class LineIcon(val shortName: String?)

val JourneySection.icon: LineIcon get() = LineIcon(journey.name)

val Section.departureStop get() = departure
val Section.arrivalStop get() = arrival

/** The value of a time in milliseconds. */
val DateTime.calendar: DateTime.Fields get() = fields

/** This time's day at [minutes] after its start (may pass a day). */
fun DateTime.atTime(minutes: Int): DateTime = DateTime(toDayNumber(), minutes / 60 * 100 + minutes % 60)

/** Minutes from the first departure to the last arrival. */
val Connection.duration: Int get() = arrival.arrivalTime - departure.departureTime

/** Changes between the rides of a connection. */
val Connection.changeCount: Int get() = maxOf(0, (0 until sectionCount).count { getSection(it) is JourneySection } - 1)

/** The fare of a connection, once the overview has asked the server for it. */
val Connection.tariff: ConnectionPrice? get() = ConnectionPrices.get(this)

fun ConnectionGroup.getConnection(index: Int): Connection = get(index)

/** A fare: its amount in cents and currency. */
class ConnectionPrice(val cents: Int, val currency: String?, val tariffData: TariffData? = null) {
    /** The amount with its currency, as shown next to a connection. */
    val formattedPrice: CharSequence
        get() = "%d.%02d %s".format(cents / 100, cents % 100, currency?.let { runCatching { java.util.Currency.getInstance(it).symbol }.getOrNull() ?: it }.orEmpty()).trim()
}

/** The fares found for connections. */
object ConnectionPrices {
    private val prices = WeakHashMap<Connection, ConnectionPrice>()

    @Synchronized
    fun get(connection: Connection): ConnectionPrice? = prices[connection]

    @Synchronized
    fun put(connection: Connection, price: ConnectionPrice) {
        prices[connection] = price
    }
}

/** A message for the user, shown as a toast. */
class OverviewMessage(val text: String) {
    fun show(context: Context) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

/** The connections of a group of the overview ([name]), found by the request [requestId]. */
class OverviewGroup(val id: String?, val name: String?, val connections: ConnectionGroup, val requestId: String)

/** A way to sort the connections. */
class SortOption(val name: String, val comparator: Comparator<Connection>)

class SortConfiguration(val options: List<SortOption>) {
    var selected: SortOption? = options.firstOrNull()
}

/**
 * The connections of a search for the overview: search, earlier and later, refresh; the connection
 * groups (all of them; with groups, also those without a change) and the picked connection. Connections
 * come from the HCI server (HciConnectionDataSource); their fares too (TariffSearch).
 */
abstract class ConnectionSelectionViewModel(application: Application) : AndroidViewModel(application) {
    private val dataSource = HciConnectionDataSource(application)
    private var requestCount = 0
    private var result: ConnectionGroup? = null

    val loading = MutableLiveData(false)
    val refreshing = MutableLiveData(false)
    val matrixLoading = MutableLiveData(false)
    val currentRequestParams = MutableLiveData<ConnectionRequest?>()
    val headerData: LiveData<ConnectionRequest?> get() = currentRequestParams
    val aboButtonEnabled = MutableLiveData(false)
    val messageEvent = MutableLiveData<Event<OverviewMessage>>()
    val resultEvent = MutableLiveData<Event<ConnectionGroup>>()
    val selectedGroup = MutableLiveData<OverviewGroup?>()
    /** Why there is no connection to show: the error or "none found"; null when there are connections. */
    val infoText = MutableLiveData<String?>()
    val groupSelection = GroupSelectionScope()
    val sortConfiguration = SortConfiguration(listOf(SortOption("departure", compareBy { it.departure.departureTime })))
    var selectedConnection: Connection? = null
        private set
    var selectedRequestId: String? = null
        private set

    abstract val groupIds: List<String?>
    abstract val groupsDisabled: Boolean

    /** The connections of [groupId] among [all]. */
    protected abstract fun filter(groupId: String?, all: List<Connection>): List<Connection>

    protected abstract fun groupName(groupId: String?): String?

    val canScrollBackward: Boolean get() = (result as? ScrollableConnection)?.canScrollBackward == true
    val canScrollForward: Boolean get() = (result as? ScrollableConnection)?.canScrollForward == true

    fun search(request: ConnectionRequest, offline: Boolean) {
        currentRequestParams.value = request
        if (offline) {
            show(null, getApplication<Application>().getString(de.talnolor.spf.R.string.haf_no_connection))
            return
        }
        run(loading) { dataSource.search(request) }
    }

    /** Searches again; [clear] with [clearGroups] forgets the selected groups. */
    fun reload(clear: Boolean = false, clearGroups: (GroupSelectionScope) -> Unit = {}) {
        if (clear) clearGroups(groupSelection)
        val request = currentRequestParams.value ?: return
        run(refreshing) { dataSource.search(request) }
    }

    /** Adds the earlier ([earlier]) or later connections. */
    fun scroll(earlier: Boolean) {
        val group = result ?: return
        run(loading) { if (earlier) dataSource.scrollBackward(group) else dataSource.scrollForward(group) }
    }

    /** Shows the group [groupId]. */
    fun selectGroup(groupId: String?) {
        result?.let { show(it, null, groupId) }
    }

    fun setSelectedConnection(connection: Connection, requestId: String?) {
        selectedConnection = connection
        selectedRequestId = requestId
    }

    fun selectConnection(connection: Connection, requestId: String?) = setSelectedConnection(connection, requestId)

    // ObserverDispatcher2, TariffGroupObserver 4: each group's connections as a load result
    private val groupData = HashMap<String, MutableLiveData<ConnectionLoadResult>>()

    /** The fares of the shown connections came. */
    val updateEvents = MutableLiveData<Event<Unit>>()

    /** Whether a reload runs. */
    val resetEvents: LiveData<Boolean> get() = refreshing

    fun getGroupData(id: String): LiveData<ConnectionLoadResult> = groupData.getOrPut(id) { MutableLiveData() }

    /** A cluster is a sub-group; its connections are those its id filters. */
    fun getClusterData(id: String): LiveData<ConnectionLoadResult> = getGroupData(id)

    private fun publishGroups(loading: Boolean, error: ConnectionError?) {
        val group = result
        val all = (0 until (group?.connectionCount ?: 0)).map { group!![it] }
        for ((id, data) in groupData) {
            val connections = filter(id, all)
            val shown = if (group != null && connections.size == all.size) group else group?.let { ConnectionGroup(it.request, connections) }
            data.value = ConnectionLoadResult(shown, loading, error?.let { Event(it) },
                if (loading) ConnectionLoadResult.LoadState.LOADING else ConnectionLoadResult.LoadState.COMPLETE)
        }
    }

    private fun run(state: MutableLiveData<Boolean>, call: suspend () -> Result<ConnectionGroup>) {
        state.value = true
        matrixLoading.value = true
        publishGroups(true, null)
        viewModelScope.launch {
            val answer = call()
            state.value = false
            matrixLoading.value = false
            when (answer) {
                is Result.Success -> show(answer.data, if (answer.data.connectionCount == 0) getApplication<Application>().getString(de.talnolor.spf.R.string.haf_no_connection) else null)
                is Result.Failure -> {
                    val text = answer.exception.message ?: getApplication<Application>().getString(de.talnolor.spf.R.string.haf_overview_request_failed)
                    messageEvent.value = Event(OverviewMessage(text))
                    if (result == null) show(null, text)
                    publishGroups(false, ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, text))
                }
            }
        }
    }

    private fun show(group: ConnectionGroup?, info: String?, groupId: String? = selectedGroup.value?.id ?: groupIds.firstOrNull()) {
        result = group
        infoText.value = info
        val request = currentRequestParams.value ?: ConnectionRequest()
        val all = (0 until (group?.connectionCount ?: 0)).map { group!![it] }
        val requestId = "request-" + ++requestCount
        selectedGroup.value = OverviewGroup(groupId, groupName(groupId), ConnectionGroup(request, filter(groupId, all)), requestId)
        aboButtonEnabled.value = all.isNotEmpty()
        publishGroups(false, null)
        if (group != null) {
            resultEvent.value = Event(group)
            loadPrices(all)
        }
    }

    private fun loadPrices(connections: List<Connection>) {
        viewModelScope.launch {
            for (connection in connections) {
                if (ConnectionPrices.get(connection) != null) continue
                val request = HciConnectionRequests.tariffRequest(connection.departure.location, connection.arrival.location)
                val result = try {
                    val frame = HciExecutor(getApplication()).execute(request).svcResL.firstOrNull() as? de.talnolor.hci.model.HCIServiceResultFrame
                    (frame?.res as? HCIServiceResult_TariffSearch)?.trfRes?.let { it to TariffResultMapper.buildTariffResult(it, null, it.getTrfCtxRecon(), null) }
                } catch (e: Exception) {
                    null
                } ?: continue
                val price = result.first.fareSetL?.firstOrNull()?.fareL?.firstOrNull()?.price ?: continue
                ConnectionPrices.put(connection, ConnectionPrice(price.amount ?: continue, price.currency, result.second))
            }
            selectedGroup.value = selectedGroup.value
            updateEvents.value = Event(Unit)
        }
    }
}

/** The TariffSearch request of a fare between two stations. */
object HciConnectionRequests {
    fun tariffRequest(from: Location, to: Location) = de.talnolor.hci.model.HCIRequest().apply {
        setVer(AppUtils.getHciVersion())
        setSvcReqL(listOf(HCIServiceRequestFrame().apply {
            setMeth(HCIServiceMethod.TARIFF_SEARCH)
            setReq(HCIServiceRequest_TariffSearch().apply {
                setDep(HciUtils.toHciLocation(from))
                setArr(HciUtils.toHciLocation(to))
            })
        }))
    }
}

/** The overview without groups: all connections in one list. */
class SimpleConnectionOverviewViewModel(application: Application) : ConnectionSelectionViewModel(application) {
    override val groupIds: List<String?> = listOf(null)
    override val groupsDisabled = true

    override fun filter(groupId: String?, all: List<Connection>) = all

    override fun groupName(groupId: String?): String? = null
}

/** The overview with groups: all connections ("all") and those without a change ("direct"). */
class GroupedConnectionOverviewViewModel(application: Application) : ConnectionSelectionViewModel(application) {
    override val groupIds: List<String?> = listOf(GROUP_ALL, GROUP_DIRECT)
    override val groupsDisabled = false

    override fun filter(groupId: String?, all: List<Connection>) = if (groupId == GROUP_DIRECT) all.filter { it.changeCount == 0 } else all

    override fun groupName(groupId: String?): String? = getApplication<Application>().getString(
        if (groupId == GROUP_DIRECT) de.talnolor.spf.R.string.haf_group_direct else de.talnolor.spf.R.string.haf_group_all
    )

    companion object {
        const val GROUP_ALL = "all"
        const val GROUP_DIRECT = "direct"
    }
}

/** The text of a push alert's days. */
fun PushSubscription.toHumanString(context: Context): String =
    (this as? RepeatingPushAbo)?.getOperationDaysText() ?: context.getString(de.talnolor.spf.R.string.haf_push_no_days)

/**
 * The push alert shown with an overview ([abo], loaded by id from the alerts on the device) and whether
 * it is paused today. The push server is not reachable here: the pause stays on the device.
 */
class PushAboViewModel : ViewModel() {
    val abo = MutableLiveData<PushSubscription?>()
    val pausedToday = MutableLiveData(false)
    val flagDescription = MutableLiveData<CharSequence?>()
    private val pausedIds = HashSet<String>()

    fun loadAbo(id: String) {
        val found = PushManager.instance().store[id]
        abo.value = found
        pausedToday.value = id in pausedIds
        flagDescription.value = found?.let { (it as? RepeatingPushAbo)?.getOperationDaysText() }
    }

    suspend fun setPausedToday(context: Context, pause: Boolean, message: String) {
        val id = abo.value?.id ?: return
        if (pause) pausedIds.add(id) else pausedIds.remove(id)
        pausedToday.value = pause
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/** Small named stores of strings on the device. */
object TalnolorStorage {
    class Store(private val preferences: SharedPreferences) : KeyValueLogger {
        fun get(key: String): String? = preferences.getString(key, null)

        fun set(key: String, value: String?) = preferences.edit().putString(key, value).apply()

        override fun log(key: String, value: String) = set(key, value)
    }

    fun getStore(name: String): Store = Store(AppUtils.appContext.getSharedPreferences("TalnolorStorage.$name", Context.MODE_PRIVATE))
}

/** Launcher shortcuts: the launcher here takes none. */
object ShortcutSupport {
    fun isAvailable(context: Context?): Boolean = false

    fun createShortcut(context: Context, request: ConnectionRequest) {}
}

/** The request that the planner last searched plainly (not scrolled, rebuilt or retried). */
object GlobalRequestStore {
    val INSTANCE: GlobalRequestStore get() = this
    var currentRequest: ConnectionRequest? = null
        private set

    fun setCurrentRequest(request: ConnectionRequest) {
        currentRequest = request
    }
}

/** The configuration that the server gives the app; here its connection groups (none: the app's own). */
object OnlineAppConfiguration {
    val INSTANCE: OnlineAppConfiguration get() = this

    class GroupConfiguration(val id: String, val children: List<GroupConfiguration>)

    class GroupConfigurations(val groups: List<GroupConfiguration>)

    fun getGroupConfigurations() = GroupConfigurations(emptyList())
}

/** The app's notifications. */
class AppNotificationManager private constructor(private val context: Context) {
    fun cancel(id: Int) = androidx.core.app.NotificationManagerCompat.from(context).cancel(id)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AppNotificationManager(context.applicationContext)
    }
}

/** A screen that holds a connection overview and shows its matrix. */
interface ConnectionScreenContainer {
    var matrixVisible: Boolean
    val view: android.view.View?

    fun updateViews(view: android.view.View?)
}

/** Scrolling keeps the request: the scroll context stays with the result (ScrollableConnection), so a request has none. */
val ConnectionRequest.scrollContext: String? get() = null

/** The reconstruction context of a request for one connection. */
val ConnectionRequest.reconstructionData: String? get() = journeyKey

/** The overview does not retry requests by itself. */
val ConnectionRequest.retryCount: Int get() = 0

/** The request as a string for a screen's arguments (see [ConnectionRequest.Companion.deserialize]). */
fun ConnectionRequest.serialize(): String = org.json.JSONObject().apply {
    origin?.let { put("origin", it.locationAsString) }
    destination?.let { put("destination", it.locationAsString) }
    put("date", date.fields.millis)
    journeyKey?.let { put("journeyKey", it) }
    put("options", org.json.JSONObject(optionValues))
}.toString()

/** Reads a request written by [serialize]. */
fun ConnectionRequest.Companion.deserialize(text: String?): OptionsState {
    val json = org.json.JSONObject(text ?: "{}")
    return ConnectionRequest(
        json.optString("origin").takeIf { it.isNotEmpty() }?.let { Location(it) },
        json.optString("destination").takeIf { it.isNotEmpty() }?.let { Location(it) },
        DateTime(json.optLong("date", System.currentTimeMillis())),
    ).apply {
        journeyKey = json.optString("journeyKey").takeIf { it.isNotEmpty() }
        val options = json.optJSONObject("options")
        options?.keys()?.forEach { optionValues[it] = options.get(it) }
    }
}
