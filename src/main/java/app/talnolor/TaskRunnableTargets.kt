package app.talnolor

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Journey
import de.talnolor.utils.AppUtils
import kotlinx.coroutines.Job

/** A screen or view whose content can be loaded again. */
typealias Refresher = RefreshableView

/** The dial-request screen under the name its start action uses. */
typealias DialStartScreen = DialRequestScreen

/** The app's Application, which keeps the push listeners. */
typealias PushApplication = TalnolorApplication

/** Loads a journey's stop sequence (HCI JourneyDetails). */
typealias JourneyFetcher = JourneyDetailsLoader

/** A queued update; [dispatch] hands it to its target. */
class PendingUpdate(private val target: Target) {
    fun interface Target {
        fun dispatch(update: PendingUpdate)
    }

    fun target(): Target = target
}

/** A connection shared by reference count; it is closed once cancelled with no user left. */
class SharedConnection(val delegate: Job, private val onClose: () -> Unit) {
    val lock = Any()
    var closed = false
    var refCount = 0

    fun close() = onClose()
}

/** Stand-in for a CameraX internal (CameraX is not served): the image analysis frame cache. */
class FrameQueue {
    val lock = Any()
    var pending: AutoCloseable? = null
    var current: AutoCloseable? = null

    fun release(frame: AutoCloseable) = frame.close()
}

/** Stand-in for a CameraX internal (CameraX is not served): told when a surface is no longer used. */
fun interface SurfaceReleaseCallback {
    fun onSurfaceNotInUse()
}

/**
 * Stand-in for Room's InvalidationTracker (room-runtime is not served): its active flag and the
 * observed-table flags.
 */
class SnapshotQueue(tableCount: Int) {
    class TableState(tableCount: Int) {
        val flags = BooleanArray(tableCount)
        var dirty = false
    }

    var isActive = true
    val state = TableState(tableCount)
}

/** Stand-in for Room's query callback (room-runtime is not served): runs or reports one statement. */
fun interface QueryDriver {
    fun execute(sql: String, args: List<Any?>)
}

/** Stand-in for Room's QueryInterceptorDatabase: the deferred begin of a transaction. */
class TransactionStarter(val driver: QueryDriver)

/** Stand-in for Room's QueryInterceptorDatabase: a query with its arguments. */
class PendingQuery(val driver: QueryDriver, val sql: String, val args: List<Any?>)

/** Shows the status text of a drawer entry holder ([field] 1: its subtitle). */
class HolderObserver(private val holder: de.talnolor.app.menu.adapter.DrawerEntryHolder, private val field: Int) : Observer<CharSequence?> {
    override fun onChanged(value: CharSequence?) {
        if (field == 1) {
            holder.subtitleView.text = value
            holder.subtitleView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}

/** Hands a search's results, or its error, to the listeners; [searching] while one runs. */
class ResultDispatcher {
    interface Listener {
        fun onResults(results: List<Any?>)

        fun onError(error: ConnectionError)
    }

    val listeners = ArrayList<Listener>()

    /** Takes the results of the search named by a tag and hands them to every listener. */
    fun interface TaggedListener {
        fun onResults(tag: String, results: List<Any?>)
    }

    val listener = TaggedListener { _, results ->
        this.results = results
        performDispatch(this, true)
    }

    var searching = false
        private set
    var results: List<Any?>? = null
    private var dispatched: List<Any?>? = null

    companion object {
        /** Hands the results to every listener, again only when [force] or they changed. */
        @JvmStatic
        fun performDispatch(dispatcher: ResultDispatcher, force: Boolean) {
            val results = dispatcher.results ?: return
            if (!force && results === dispatcher.dispatched) return
            dispatcher.dispatched = results
            setSearching(dispatcher, false)
            dispatcher.listeners.toList().forEach { it.onResults(results) }
        }

        @JvmStatic
        fun setSearching(dispatcher: ResultDispatcher, searching: Boolean) {
            dispatcher.searching = searching
        }
    }
}

/** The error of a request made while the device is offline. */
object OfflineError {
    fun create() = ConnectionError(ConnectionError.ErrorCode.DEVICE_OFFLINE, null)
}

/** The journeys kept by the user (e.g. "my train"), each with a value of its own. */
class JourneyStore {
    val entries = LinkedHashMap<String, Pair<Journey, Any?>>()

    fun add(journey: Journey, value: Any?) {
        entries[journey.id] = journey to value
    }

    fun remove(journey: Journey) {
        entries.remove(journey.id)
    }
}

/**
 * Stores a journey in [store] (or removes it) and loads its stops once, for [host]; offline it
 * reports the error.
 */
class JourneyStoreTask(
    val context: Context,
    val store: JourneyStore,
    val request: Request,
    val value: Any?,
    val removeOnly: Boolean,
    val host: Host,
) {
    class Request(val journey: Journey)

    interface Host {
        fun showError(request: Request?, error: ConnectionError)

        fun showResult(journey: Journey)
    }

    var pendingRequest: Request? = null
    var startedThis = false
    var fetcher: JourneyFetcher? = null
    private var loaded: Journey? = null

    fun isConnected(): Boolean = AppUtils.isDeviceOnline(context)

    fun showResult() = host.showResult(loaded ?: request.journey)

    /** Takes the loaded journey; [next] becomes the pending request. */
    inner class Callback(private val next: Request?) : JourneyLoadCallback {
        override fun onJourneyLoaded(journey: Journey) {
            loaded = journey
            pendingRequest = next
            showResult()
        }

        override fun onLoadingError(error: ConnectionError) {
            pendingRequest = next
            host.showError(request, error)
        }
    }
}

/**
 * The map's reachability layer: it loads the areas reachable in a time (a map style, its layer
 * definition [ld] and the area it covers, DispatchRunnable2 case 11), showing a progress meanwhile,
 * and shows it on [map] with the camera on its area (DispatchRunnable case 10).
 */
class ReachabilityMapController(val context: Context) {
    var loading = false
        private set

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    var style: String? = null
    var ld: String? = null
    var bounds: de.talnolor.data.GeoRect? = null
    /** The layer of the loaded reachability. */
    var data = MapData(null)
    /** While suppressed (another layer shows), the layer is not shown. */
    var suppressed = false
    var layerShown = false
        private set
    val map = Layers()
    val camera = Camera()

    fun setLayerShown(shown: Boolean) {
        layerShown = shown
    }

    /** No style came: the server has no reachability to show. */
    fun isPending(): Boolean = style == null

    /** Takes the area of [json]'s [key], an array of min longitude, min latitude, max longitude, max latitude. */
    fun parseBoundingBox(json: org.json.JSONObject, key: String) {
        val box = json.optJSONArray(key)
        bounds = if (box == null || box.length() < 4) null else
            de.talnolor.data.GeoRect(de.talnolor.data.GeoPoint(box.getDouble(1), box.getDouble(0)), de.talnolor.data.GeoPoint(box.getDouble(3), box.getDouble(2)))
    }

    /** The layer of the style and layer definition loaded when it is made, named [name] if given. */
    inner class MapData(val name: String?) {
        val style = this@ReachabilityMapController.style
        val ld = this@ReachabilityMapController.ld
    }

    /** The layers on the map. */
    class Layers {
        val layers = ArrayList<MapData>()

        fun addLayer(layer: MapData) = layers.add(layer)

        fun removeLayer(layer: MapData) = layers.remove(layer)
    }

    /** The map's camera: where it was last moved. */
    class Camera {
        var position: de.talnolor.maps.component.ZoomPositionBuilder? = null
            private set

        fun moveTo(position: de.talnolor.maps.component.ZoomPositionBuilder) {
            this.position = position
        }
    }
}

/** The map's overlays (panels over the map) with their back stack. */
class MapOverlayController {
    /** The overlays shown, the top last; [refresh] shows the top one only. */
    class BackStack {
        val overlays = ArrayList<View>()

        fun refresh() {
            overlays.forEachIndexed { index, view -> view.visibility = if (index == overlays.lastIndex) View.VISIBLE else View.GONE }
        }
    }

    val backStack = BackStack()
}

/** The navigation map of a connection, with a button to its details. */
class NavigationMapScreen : BaseScreenFragment() {
    /** The connection the map shows and the request it was found for. */
    class DetailsState(val connection: Connection?, val requestParams: ConnectionRequest?)

    lateinit var backButton: View
    var state = DetailsState(null, null)

    fun detailsState(): DetailsState = state
}

/** Checks a connection request's input; incomplete input goes to [callback]. */
class ConnectionRequestValidator(val request: ConnectionRequest, val callback: Callback) {
    fun interface Callback {
        fun onError(request: ConnectionRequest, error: InputError, cause: Throwable?)
    }
}

/** The validator under the name its target check uses. */
typealias TargetInputValidator = ConnectionRequestValidator

/** What is missing in a request's input. */
enum class InputError { INPUT_INCOMPLETE_START_TARGET, INPUT_INCOMPLETE_TARGET }

/** The input errors under the name the target check uses. */
typealias InputResult = InputError

/** The launcher screen; its entries open the launcher's detail screen. */
class LauncherScreen : BaseScreenFragment()

/** The detail screen of a launcher entry. */
class LauncherDetailScreen : BaseScreenFragment()

/** A dialog shown over a screen's navigation; once confirmed, a result goes out under [resultKey]. */
class ResultDialogOwner(val dialog: Dialog, val navigationState: NavigationState, val resultKey: String?)

/** Confirms the dialog of [owner]. */
class ResultDialogListener(val owner: ResultDialogOwner)

/** Logs a value under a key (the overview's stored settings). */
fun interface KeyValueLogger {
    fun log(key: String, value: String)
}

/** The journey the user picked last ("take as my train"). */
object SelectedJourney {
    var journey: Journey? = null
}

/** The planner's requests, the current one last. */
object RequestStore {
    val requests = ArrayList<ConnectionRequest>()

    val current: ConnectionRequest? get() = requests.lastOrNull()

    fun push(request: ConnectionRequest) {
        requests.add(request)
    }
}
