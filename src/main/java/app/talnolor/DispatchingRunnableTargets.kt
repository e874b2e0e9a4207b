package app.talnolor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import de.talnolor.data.rss.RssChannel
import de.talnolor.ui.view.ConnectionView
import kotlinx.coroutines.sync.Mutex

/** Stand-in for a CameraX internal (CameraX is not served): takes the result of a capture. */
fun interface ResultSink {
    fun deliver(result: ResultSource.Result)
}

/** Stand-in for a CameraX internal (CameraX is not served): a source of capture results. */
class ResultSource {
    /** A capture result with its [value]. */
    class Result(val value: Any?)
}

/** Stand-in for a CameraX internal (CameraX is not served): a camera the repository tracks until it is released. */
class TrackedResource

/**
 * Stand-in for androidx.fragment's FragmentStrictMode (its policy's listener is internal to the
 * library): a policy hands each violation to its [Policy.violationListener].
 */
object StrictModePolicy {
    fun interface OnViolationListener {
        fun onViolation(violation: PolicyViolation)
    }

    class Policy(val violationListener: OnViolationListener)
}

/** Hands the results of a lookup by key to [callback]. */
class ResultForwarder(val callback: Callback) {
    fun interface Callback {
        fun onResult(key: String, results: List<Any?>)
    }
}


/** Searches the tariffs of a tariff request given from outside the app ([TariffParams] with both ends). */
class TariffRequestResolver(private val params: TariffParams?) {
    fun resolve(context: Context): Pair<TariffLoader, LoadingState> {
        val loader = TariffLoader(context.applicationContext)
        return loader to loader.search(params!!)
    }
}

/** The dismiss listener of a dialog: kind 0 remembers that a [LocationCallbackHolder]'s history update was told. */
class DialogDismissHandler(private val target: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> (target as LocationCallbackHolder).preferences.put("historyUpdateShown", "true")
        }
    }
}

/** The home module of favourite journeys: a tapped journey's connection shows in [journeyInfoView]. */
class FavoriteJourneysModule(context: Context) : LinearLayout(context) {
    val journeyInfoView = ConnectionView(context).also { addView(it) }

    inner class JourneyClickHandler {
        val outer: FavoriteJourneysModule get() = this@FavoriteJourneysModule
    }

    companion object {
        /** Shows the journey info ([visible]) described by [text] (none when empty). */
        @JvmStatic
        fun showJourneyInfo(module: FavoriteJourneysModule, visible: Boolean, text: String) {
            module.journeyInfoView.visibility = if (visible) VISIBLE else GONE
            module.journeyInfoView.contentDescription = text.ifEmpty { null }
        }
    }
}

/** A connection counts as marked when the user saved it. */
val Connection.marked: Boolean get() = SavedConnections.contains(this)

/** The connection that continues this one; HCI's trip answers name none. */
val Connection.extension: Connection? get() = null

/** Loads the data the app keeps on the device and hands it to a callback. */
object DataLoader {
    @JvmStatic
    fun loadData(context: Context, callback: de.talnolor.data.callbacks.LoadDataCallback) =
        callback.onDataLoaded(context.getSharedPreferences("data", Context.MODE_PRIVATE).all)
}

/** What a navigation (guidance along a connection) tells of its course. */
enum class NavigationEventType { STARTED, STOPPED }

fun interface NavigationEventListener {
    fun onEvent(type: NavigationEventType)
}

/** Opens the setup of a push abo of the alerts screen: [kind] 14 an interval abo's, else a connection, journey or region abo's. */
class DeferredTask(private val screen: PushAlertsScreen, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> IntervalPushScreens.showSetup(screen, RequestOptionsScreen.plannerRequestModel(screen.requireActivity()).state.value!!)
            else -> screen.getNavigation().navigate(PushScreen(), null, 7)
        }
    }
}

/** A news channel that can get push messages. */
class RssAboItem(val channel: RssChannel)

/** The news channels the device has push abos for ([rssAbos], after [reload]). */
class RssAboViewModel(application: Application) : AndroidViewModel(application) {
    val rssAbos = MutableLiveData<List<RssAboItem>>()

    /** Lists the abos again; [force] posts the list even when unchanged. */
    fun reload(force: Boolean) {
        val items = RssPushManager.instance.store.abos.values.map { RssAboItem(it.channel) }
        if (force || items.map { it.channel } != rssAbos.value?.map { it.channel }) rssAbos.value = items
    }
}

/** A push abo of the news channel [channel] under its push id [id]. */
class RssPushAbo(val id: String, val channel: RssChannel)

/** The device's push abos of news channels by push id; they are stored under [mutex]. */
class RssPushManager private constructor() {
    val mutex = Mutex()
    val store = Store()

    class Store {
        val abos = LinkedHashMap<String, RssPushAbo>()

        fun removeAbo(id: String): Boolean = abos.remove(id) != null
    }

    /** A new abo for [channel]; null when the channel offers no push. */
    fun createAbo(context: Context, channel: RssChannel): RssPushAbo? = channel.pushId?.let { RssPushAbo(it, channel) }

    companion object {
        val instance = RssPushManager()
    }
}

/** Stores [abo] of [channel] in [manager]'s store. */
class StoreAboTask(private val manager: RssPushManager, private val channel: RssChannel, private val abo: RssPushAbo) : () -> Unit {
    override fun invoke() {
        manager.store.abos[channel.pushId ?: abo.id] = abo
    }
}

/** A view that shows its content in [contentContainer]; an error clears it and shows an error dialog, and leaving that closes the activity. */
class ErrorDialogView(context: Context) : FrameLayout(context) {
    val contentContainer: ViewGroup? get() = this
}

/** The cancel listener of a dialog: kind 2 closes an [ErrorDialogView]'s activity. */
class DialogCancelHandler(private val target: Any, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 2) ((target as ErrorDialogView).context as? Activity)?.finish()
    }
}

/** The button listener of a dialog: kind 7 closes an [ErrorDialogView]'s activity. */
class DialogButtonHandler(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 7) ((target as ErrorDialogView).context as? Activity)?.finish()
    }
}

/** A tile layer of the map, as DeferredAction names it. */
typealias MapTileLayer = de.talnolor.data.MapLayer
