package app.talnolor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.GeoPoint
import de.talnolor.home.view.HomeModuleRssView
import de.talnolor.utils.setVisible

/** A host of the app's navigation menu. */
interface NavigationMenuHost {
    val navigationMenuProvider: NavigationMenuProvider

    fun getString(resId: Int): String
}

/** Keeps changes of the navigation menu until they are applied; told which entry (by tag) the current screen belongs to. */
abstract class NavigationMenuProvider {
    abstract fun applyPendingChanges()

    abstract fun onItemSelected(activity: NavigationActivity, tag: String?)
}

/** An emergency contact being edited, and the state of its picture. */
class EmergencyContactEditor {
    class Contact(val drawable: Drawable?)

    var contact: Contact? = null

    /** Whether there is a picture and whether it differs from the contact's; [update] shows it. */
    class InputState(val editor: EmergencyContactEditor, private val view: View) {
        var hasDrawable = false
        var drawableChanged = false

        fun update() {
            view.isActivated = hasDrawable && drawableChanged
        }
    }
}

/** A list screen whose items and rows are set together. */
open class ItemListScreen : BaseScreenFragment(), ItemListView {
    // Its JVM setter is renamed: setItems is the ItemListView method.
    @set:JvmName("assignItems")
    var items: MutableList<*> = ArrayList<Any?>()
    val adapter = ItemListAdapter()

    override fun setItems(items: List<*>) {
        this.items = items.toMutableList()
        adapter.items = this.items
        adapter.notifyDataSetChanged()
    }
}

/** A view of a list of items. */
interface ItemListView {
    fun setItems(items: List<*>)
}

/** A screen of events with a filter bar of their groups. */
open class EventsScreen : BaseScreenFragment() {
    var eventFilterBar: EventFilterBar? = null
}

/** A button per event group. */
class EventFilterBar(context: Context) : android.widget.LinearLayout(context) {
    var activeFilter: Any? = null

    fun setEventGroups(groups: Collection<*>?) {
        removeAllViews()
        groups?.forEach { group -> addView(TextView(context).apply { text = group.toString() }) }
    }
}

/** A screen that reloads on a status change. */
fun interface StatusScreen {
    fun refresh()
}

enum class LoadStatus { LOADING, SUCCESS, ERROR }

/** A screen that loads its content and shows whether it is loading. */
open class LoadingScreen : BaseScreenFragment() {
    var isLoading = false
    var lastLoadTime = 0L
    var reloadPending = false

    fun updateLoadingState() {
        view?.findViewById<View>(de.talnolor.spf.R.id.progress_loading)?.setVisible(isLoading)
    }

    /** The views of the screen: [progressButton] (id progress_loading) shows progress while loading. */
    class Views(val progressButton: de.talnolor.ui.view.EmptyAdapterView)

    fun getViews(): Views = Views(requireView().findViewById(de.talnolor.spf.R.id.progress_loading))
}

/** Whether the user agreed to the server-side client info. */
object ClientInfoConsent {
    enum class State { GRANTED, DENIED }
}

/** A live value computed from others. */
class CombinedLiveData : MutableLiveData<Boolean>()

/** A list of map markers. */
open class MarkerListScreen : BaseScreenFragment() {
    val contentView: View? get() = view
    val adapter = MarkerAdapter()
}

class MarkerAdapter : ListAdapter<Any?, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any?>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getItem(position).toString()
    }
}

/** The button that takes the map back; it shows once the camera moves away from [center] or [zoom]. */
class MapButtonController(private val button: View?) {
    var zoom: Float? = null
    var center: GeoPoint? = null

    fun findButton(): View? = button
}

/** Hides the button after it faded out and shows it before it fades in. */
class ButtonFadeListener(private val visible: Boolean, private val controller: MapButtonController) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        if (visible) controller.findButton()?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!visible) controller.findButton()?.visibility = View.GONE
    }
}

/** Shows items after converting them to texts. */
class ListPresenter(private val view: TextView) {
    fun convert(items: List<Any>?): List<String> = items.orEmpty().map { it.toString() }

    fun display(lines: List<String>) {
        view.text = lines.joinToString("\n")
    }

    /** The item the user picked; refreshing shows it. */
    inner class Controller {
        var selected: ListItem? = null
            private set

        fun select(item: ListItem) {
            selected = item
        }

        fun refresh(item: ListItem) = display(listOf(item.toString()))
    }

    val controller = Controller()

    /** Handles a tap on an item of the list. */
    inner class ItemHandler {
        val outer: ListPresenter get() = this@ListPresenter
    }
}

/** An item switched on and off: added and enabled, or disabled. */
class ToggleBinding(val item: Any?, val onEnabled: (Any?) -> Unit, val onDisabled: (Any?) -> Unit, val onItemsAdded: (List<Any?>) -> Unit) {
    var enabled: Boolean? = null
}

object CollectionUtil {
    @JvmStatic
    fun <T> asList(item: T): List<T> = listOf(item)
}

/** A list of groups of entries, with a header per group. */
open class GroupedListScreen : BaseScreenFragment() {
    val adapter by lazy { GroupedAdapter(requireContext()) }
}

class GroupedAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: MutableList<Any?> = java.util.LinkedList()
    var headerPositions: MutableList<Int> = java.util.LinkedList()
    var keyPrefix: String? = null
    var showHeaders = true

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].toString()
    }

    /** Shows the items again. */
    fun refresh() = notifyDataSetChanged()
}

/** Groups by key (their header) and their entries. */
class GroupRegistry private constructor() {
    val groups = MutableLiveData<Map<String, Any?>>(emptyMap())
    val entries = HashMap<String, List<Any?>>()

    companion object {
        private val instance = GroupRegistry()

        @JvmStatic
        fun get(context: Context) = instance

        @JvmStatic
        fun getEntries(context: Context, key: String, filter: Any?): List<Any?> = instance.entries[key].orEmpty()
    }
}

/** A screen with an avatar that can be dragged. */
open class AvatarScreen : BaseScreenFragment() {
    val dragAndDropLayout by lazy { AvatarLayout(requireContext()) }
}

class AvatarLayout(context: Context) : android.widget.FrameLayout(context) {
    private val face = android.widget.ImageView(context).also { addView(it) }

    fun setAvatarFace(drawable: Drawable?) = face.setImageDrawable(drawable)
}

class AvatarInfo(val face: Drawable?)

/** A booking's state and what shows it. */
enum class BookingState { BOOKED, CANCELLED, FINISHED }

class BookingStateHolder {
    /** Shows the holder's state in [view]. */
    class StateData(private val view: TextView, private val state: () -> BookingState?) {
        fun refresh() {
            view.text = state()?.name
        }
    }
}

/** The detail screen of a list entry (EntryScreen), which shows a detail state. */
open class DetailScreen : BaseScreenFragment() {
    /** Shows the detail state again. */
    fun updateView() {
        view?.invalidate()
    }
}

/** Shows a booking status in a status view. */
class BookingStatusBinder(private val view: de.talnolor.spf.ui.BookingStatusView) {
    fun bind(status: BookingStatus?) {
        view.text = status?.state
        view.setVisible(status != null)
    }
}

/** A screen that falls back to offline data. */
open class OfflineFallbackScreen : BaseScreenFragment()

/** The fares of a tariff in a list. */
open class TariffScreen : MenuScreenFragment() {
    val adapter = TariffAdapter()

    /** The menu's refresh action, made when it shows first (DispatchingObserver 19). */
    lateinit var refreshMenuAction: de.talnolor.app.menu.actions.RefreshMenuAction

    /** The view model that holds the loader of the shown search. */
    val tariffScreenViewModel: TariffScreenViewModel by lazy {
        val loader = TariffLoader(requireContext().applicationContext)
        androidx.lifecycle.ViewModelProvider(this, object : androidx.lifecycle.ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = TariffScreenViewModel(loader) as T
        }).get(TariffScreenViewModel::class.java)
    }
}

class TariffAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<Any?> = ArrayList()

    // SwitchObserver 12: the tariff rows of a connection's details
    var params: TariffAdapterParams? = null

    constructor(@Suppress("UNUSED_PARAMETER") context: android.content.Context?, params: TariffAdapterParams) : this() {
        this.params = params
    }

    /** Shows the [groups] picked, then the other [tariffGroups] of the tariff. */
    fun setItems(groups: List<*>, tariffGroups: List<*>) {
        items.clear()
        items.addAll(groups)
        items.addAll(tariffGroups.filterNot { it in groups })
        notifyDataSetChanged()
    }

    class TariffDiffCallback(old: List<*>, new: List<*>?) : DiffUtil.Callback() {
        private val old = ArrayList(old)
        private val new = new.orEmpty()
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size
        override fun areItemsTheSame(o: Int, n: Int) = old[o] == new[n]
        override fun areContentsTheSame(o: Int, n: Int) = old[o] == new[n]
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].toString()
    }
}

/** Tells [adapter] the changes of its items. */
class TariffUpdateCallback(private val adapter: RecyclerView.Adapter<*>, private val other: RecyclerView.Adapter<*>) : ListUpdateCallback {
    override fun onInserted(position: Int, count: Int) = adapter.notifyItemRangeInserted(position, count)
    override fun onRemoved(position: Int, count: Int) = adapter.notifyItemRangeRemoved(position, count)
    override fun onMoved(fromPosition: Int, toPosition: Int) = adapter.notifyItemMoved(fromPosition, toPosition)
    override fun onChanged(position: Int, count: Int, payload: Any?) = adapter.notifyItemRangeChanged(position, count, payload)
}

/** A view showing a count. */
fun interface CountDisplay {
    fun update()
}

/** Hides the news module's progress, showing its pages. */
fun HomeModuleRssView.showProgress(show: Boolean) {
    setContentVisible(!show)
}
