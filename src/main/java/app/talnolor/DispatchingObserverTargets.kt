package app.talnolor

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoRect
import de.talnolor.data.Location
import de.talnolor.map.screen.MapScreen
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.ConnectionView
import de.talnolor.ui.view.ExpandView
import de.talnolor.ui.view.ProductLineView
import kotlin.concurrent.thread

/** A screen that shows an error message in [messageView]. */
open class ErrorMessageFragment : BaseScreenFragment() {
    val messageView = MutableLiveData<TextView?>()
}

/** Draws an icon again for the current state. */
fun interface IconUpdater {
    fun update()
}

/** The map planner: a map that starts with [mapState] shown. */
class MapPlannerScreen : MapScreen() {
    var mapState: GeoRect? = null

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapViewModel.setMapState(mapState, false)
    }
}

/** Opens a screen on a navigation. */
object ScreenTransition {
    class Builder(private val screen: BaseScreenFragment) {
        fun navigate(navigation: NavigationState) = navigation.navigate(screen, null, 0)
    }
}

/** The searched connections kept on the device; messages about them show as snackbars over [connectionHistoryView]. */
open class ConnectionHistoryScreen : BaseScreenFragment() {
    val connectionHistoryView = MutableLiveData<View?>()
}

/** A snackbar to show: its text, duration, action and what is told when it goes. */
class SnackbarMessage(
    @StringRes val text: Int,
    val duration: Int = Snackbar.LENGTH_LONG,
    val actionText: CharSequence? = null,
    val action: View.OnClickListener? = null,
    val callback: Snackbar.Callback? = null,
)

/** The input of a request screen and, once searched, the [resultController] of its result. */
class RequestInputController(val inputView: InputView) {
    fun interface InputView {
        fun update()
    }

    class ResultController(val resultView: ResultView)

    fun interface ResultView {
        fun reset()
    }

    var resultController: ResultController? = null
}

/** A screen whose option [menuItem] is chosen again by the activity. */
open class MenuScreen : BaseScreenFragment() {
    val menuItem = MutableLiveData<MenuItem?>()
}

/** Whether the live map is on. */
class LiveMapState(val isActive: Boolean)

/** The screen of a running navigation, with its coloured [headerView]. */
open class NavigationScreen : BaseScreenFragment() {
    lateinit var headerView: View
}

/** Scans a QR code with the camera and answers the scanned text; a failed scan shows [errorDialog]. */
class QrCodeScannerActivity : AppCompatActivity() {
    val errorDialog: Lazy<Dialog?> = lazy { AlertDialog.Builder(this).setMessage(de.talnolor.spf.R.string.haf_error_caption).setPositiveButton(android.R.string.ok, null).create() }
}

/** A section that shows its content again. */
fun interface UpdatableSection {
    fun update()
}

/** The overview, a list of sections. */
class OverviewList {
    /** A section whose rows come from [adapter]. */
    class Section(private val adapter: RecyclerView.Adapter<*>) : UpdatableSection {
        override fun update() = adapter.notifyDataSetChanged()
    }
}

/** A screen with a search field. */
interface SearchScreen {
    fun setQuery(query: String?)
}

/** The input of a search: its [queryView] shows the query. */
open class SearchInputScreen : BaseScreenFragment(), SearchScreen {
    var queryView: TextView? = null
    var currentQuery: String? = null
        private set

    override fun setQuery(query: String?) {
        currentQuery = query
        queryView?.text = query
    }
}

/** A screen with a hint that can be hidden. */
open class HintScreen : BaseScreenFragment() {
    var hintView: View? = null
}

// --- The connection details (DispatchingObserver 28) ---

/** A connection to show in the details, and the search [group] it was found in, if any. */
class ConnectionDetailsResult(val connection: Connection, val group: ConnectionGroup?)

/** The key that finds the connection of the group's request again, if it names one. */
fun ConnectionGroup.getConnectionKey(): String? = request.journeyKey

/** Whether the overview's fare search already found the connection's tariff (else a [TariffRequest] searches it). */
fun Connection.hasTariffInfo(): Boolean = getTariff() != null

/** What tells this connection from others of its search: its server context, else its ends and times. */
fun Connection.getIdentifier(): String =
    reconstructionKey ?: "${date.fields.millis}:${departure.location.name}@${departure.departureTime}-${arrival.location.name}@${arrival.arrivalTime}"

/** The station number of a place: the backend's id. */
val Location.stationNumber: String? get() = id

/** A fare search for [connection] from its start to its end at its departure time. */
class TariffRequest(val connection: Connection, val tariffContext: String?) {
    val params: TariffParams
        get() = TariffParams(connection.departure.location, connection.arrival.location, DateTime(connection.date.fields.millis + connection.departure.departureTime * 60_000L), tariffContext)
}

/** The state of the last fare search. */
val TariffViewModelBase.tariffState: MutableLiveData<LoadingState> get() = tariffLoader.loadingState

/** Runs the fare search of [request] in the background; its outcome goes to [state]. */
fun TariffViewModelBase.runRequest(state: MutableLiveData<LoadingState>, request: TariffRequest) {
    thread { state.postValue(tariffLoader.search(request.params)) }
}

/** Shows a connection by [bind] when told to [update]. */
class ConnectionBinder(private val bind: (Connection) -> Unit) {
    private var connection: Connection? = null

    fun setConnection(connection: Connection?) {
        this.connection = connection
    }

    fun update() {
        connection?.let(bind)
    }
}

/** A tap on a section of the details: kind 4 shows the connection on the map. */
class ConnectionActionListener(private val screen: ConnectionDetailsScreen, private val connection: Connection, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 4 && screen.currentConnection === connection) screen.showMap()
    }
}

/** Fills head and footer of the details again when the sections change. */
class ConnectionDetailsCallback(private val screen: ConnectionDetailsScreen) {
    fun onDetailsChanged() = screen.refreshDetails()
}

/**
 * The sections of a [connection] as rows ([views]): a [header], then a row per section; a ride
 * expands to its line. A tap on a row goes to [actionListener].
 */
class ConnectionRefreshController(
    private val activity: FragmentActivity,
    private val host: Screens.Host,
    val navigation: NavigationState,
    var connection: Connection,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Told when the rows were shown again. */
    fun interface Listener {
        fun onRefreshed()
    }

    /** From where to where, and with [setTimer] the minutes until the connection leaves. */
    class Header(context: Context) : AppCompatTextView(context) {
        private var connection: Connection? = null
        private var timer = false

        fun setConnection(connection: Connection) {
            this.connection = connection
            update()
        }

        fun setTimer() {
            timer = true
            update()
        }

        private fun update() {
            val c = connection ?: return
            text = "${c.departure.location.name} → ${c.arrival.location.name}" + if (timer) " (${ConnectionTimes.remainingMinutes(c)} min)" else ""
        }
    }

    var actionListener: View.OnClickListener? = null
    var detailsCallback: ConnectionDetailsCallback? = null
    var screenListener: Listener? = null
    val showTimer: Boolean get() = MainConfig.instance.getBoolean("DETAILS_SHOW_TIMER", false)
    val header = Header(activity).also { it.setConnection(connection) }
    val views = ArrayList<View>().also { fillViews(it) }

    /** Adds the header and a row per section of the connection to [views]. */
    fun fillViews(views: MutableList<View>) {
        views.add(header)
        for (i in 0 until connection.sectionCount) {
            val section = connection.getSection(i)
            val name = (section as? JourneySection)?.name ?: activity.getString(de.talnolor.spf.R.string.haf_details_walk)
            val row = TextView(activity).apply {
                text = "${section.departure.location.name} - $name - ${section.arrival.location.name}"
                setOnClickListener { actionListener?.onClick(it) }
            }
            views.add(if (section is JourneySection) ExpandView(activity, row, ProductLineView(activity)) else row)
        }
    }

    fun refresh() {
        notifyDataSetChanged()
        host.update()
        detailsCallback?.onDetailsChanged()
        screenListener?.onRefreshed()
    }

    override fun getItemCount() = views.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(FrameLayout(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = views[position]
        (row.parent as? ViewGroup)?.removeView(row)
        (holder.itemView as FrameLayout).apply {
            removeAllViews()
            addView(row)
        }
    }
}

/** An attribute of a journey (such as "bicycles allowed"), by [id]. */
class JourneyAttribute(val id: String, val text: String)

/** The sections (from, to; -1 for all) that a listed property holds for. */
class SectionRange(val from: Int, val to: Int, val extra: Any?)

/** A property [item] and the sections it holds for. */
class ListedProperty<T>(val item: T, val range: SectionRange)

/** Properties in a list. */
class PropertyList<T> {
    val items = ArrayList<ListedProperty<T>>()

    fun size() = items.size
}

/** The attributes of a connection, a row each. */
class AttributeListAdapter(private val context: Context?, private val list: PropertyList<JourneyAttribute>, private val listener: View.OnClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = list.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(TextView(context ?: parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            text = list.items[position].item.text
            setOnClickListener(listener)
        }
    }
}

/** Finds a connection again on the server by its context. */
open class ConnectionLookup {
    companion object {
        private val instance: ConnectionLookup = DefaultConnectionLookup()

        @JvmStatic
        fun canLookUp(connection: Connection): Boolean = connection.reconstructionKey != null

        @JvmStatic
        fun getInstance(): ConnectionLookup = instance
    }
}

/** Looks a connection up by its server context: the result is its key, or null without one. */
class DefaultConnectionLookup : ConnectionLookup() {
    fun lookUp(connection: Connection): Any? = connection.reconstructionKey?.let { ConnectionLookupResult(it) }
}

class ConnectionLookupResult(private val key: String) {
    fun getKey(): String = key
}

/** The connections of a search [group] as pages, one per connection. */
class ConnectionPagerAdapter(private val context: Context) : PagerAdapter() {
    var group: ConnectionGroup? = null

    override fun getCount() = group?.connectionCount ?: 0

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        ConnectionView(context).also {
            it.setData(group!![position], DateTime(), true, false)
            container.addView(it)
        }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}

/** Which page of a pager shows: "2 / 5". */
class PageIndicatorView(context: Context, attrs: android.util.AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setViewPager(pager: ViewPager) {
        val update = { text = "${pager.currentItem + 1} / ${pager.adapter?.count ?: 0}" }
        update()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = update()
        })
    }
}
