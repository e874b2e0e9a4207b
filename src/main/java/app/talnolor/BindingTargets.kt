package app.talnolor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.talnolor.data.Location
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.utils.setVisible
import java.text.SimpleDateFormat
import java.util.Locale

/** A screen whose text view is handed over once it exists. */
open class TextScreen : BaseScreenFragment() {
    val textView = MutableLiveData<TextView?>()
}

/** The same screen under the name its panel uses. */
typealias TextPanel = TextScreen

/** A log shown as a tree: a node per day, expanded days list their entries. */
class LogTreeView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    /** A log line: its time (ms since the epoch, the line's first word) and text. */
    class Entry(val line: String) {
        val time: Long = line.substringBefore(' ').toLongOrNull() ?: 0L
        val text: String = line.substringAfter(' ', "")
    }

    /** A tree node of [level] with its [data] (a day's text or an entry's time) and [entry]. */
    class LogNode(val level: Int = 0, val data: Any? = null, val entry: Entry? = null) {
        private val childList = ArrayList<LogNode>()
        var expanded = true
            private set

        fun children(): List<LogNode> = childList

        fun setExpanded(expanded: Boolean) {
            this.expanded = expanded
        }

        fun addChild(node: LogNode, index: Int, parent: LogNode?) {
            childList.add(index, node)
        }
    }

    fun setTree(root: LogNode, animate: Boolean) {
        removeAllViews()
        fun add(node: LogNode) = addView(TextView(context).apply {
            text = if (node.entry != null) "${node.data} ${node.entry.text}" else node.data.toString()
        })
        for (day in root.children()) {
            add(day)
            if (day.expanded) day.children().forEach(::add)
        }
    }
}

/** Orders log entries by time. */
class EntryTimeComparator : Comparator<LogTreeView.Entry> {
    override fun compare(a: LogTreeView.Entry, b: LogTreeView.Entry): Int = a.time.compareTo(b.time)
}

/** The time of a [DateTime] under the name the log uses. */
val DateTime.instant: DateTime.Fields get() = fields

fun DateTime.format(pattern: String, locale: Locale): String = SimpleDateFormat(pattern, locale).format(java.util.Date(fields.millis))

/** A switch whose [state] is on or off. */
class ToggleController {
    class State {
        var active = false
    }

    val state = State()
}

/** Shows in [input] what [source] holds now. */
class InputController(private val input: TextView, private val source: () -> CharSequence?) {
    fun refresh() {
        input.text = source()
    }
}

/** A view shown or hidden by an option. */
open class VisibleOption(val view: View?) {
    fun setVisible(visible: Boolean) = view.setVisible(visible)
}


/** Results in a list that scrolls back to its top for new results when [scrollToTopPending]. */
open class ResultListScreen : BaseScreenFragment() {
    var recyclerView: RecyclerView? = null
    var scrollToTopPending = false
    val adapter = ResultAdapter()
}

/** The rows of a result list, and the state of its list. */
class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ListState {
        var count = 0
            private set

        fun update(items: List<*>?) {
            count = items?.size ?: 0
        }
    }

    class DataSource {
        val listState = ListState()
    }

    val dataSource = DataSource()
    val items: MutableList<Any?> = ArrayList()

    fun submit(data: ResultData?) {
        items.clear()
        data?.items?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].toString()
    }
}

class ResultData(val items: List<*>?)

/** Submits [data] once the list has scrolled to its top. */
class ScrollToTopListener(private val screen: ResultListScreen, private val data: ResultData?) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.computeVerticalScrollOffset() > 0) return
        recyclerView.removeOnScrollListener(this)
        screen.adapter.dataSource.listState.update(data?.items)
        screen.adapter.submit(data)
    }
}

/** Compares result rows by equality. */
class ResultsDiffCallback(private val old: List<*>, private val new: List<*>) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(o: Int, n: Int) = old[o] == new[n]
    override fun areContentsTheSame(o: Int, n: Int) = old[o] == new[n]
}

/** A text that shows the current status of [source]. */
class StatusView(context: Context, private val source: () -> CharSequence?) : androidx.appcompat.widget.AppCompatTextView(context) {
    fun updateStatus() {
        text = source()
    }
}

/** Puts items into the list of [entries]. */
class ItemsBinder(val entries: Entries) {
    class Entries {
        val items = MutableLiveData<List<Any?>>(emptyList())

        fun submit(list: List<*>?) {
            items.value = list.orEmpty()
        }
    }
}

/** The journey map of a screen, made active by its view model. */
open class JourneyMapScreen : BaseScreenFragment() {
    class JourneyMapViewModel : androidx.lifecycle.ViewModel() {
        val active = MutableLiveData(false)

        fun setActive(active: Boolean) {
            this.active.value = active
        }
    }

    fun journeyViewModel(): JourneyMapViewModel = androidx.lifecycle.ViewModelProvider(this)[JourneyMapViewModel::class.java]
}

/** The emergency contact shown. */
class EmergencyContactModel {
    class Contact {
        val value = MutableLiveData<de.talnolor.emergencycontact.storage.room.EmergencyContact?>()

        fun publish(contact: de.talnolor.emergencycontact.storage.room.EmergencyContact?) {
            value.value = contact
        }
    }

    val contact = Contact()
}

/** A panel of options. */
class OptionsPanel {
    /** Shows in [view] whether [enabled] holds. */
    class Controller(private val view: View, private val enabled: () -> Boolean) {
        fun updateState() {
            view.isEnabled = enabled()
        }
    }
}

/** A list screen refreshed by a pull. */
open class RefreshListScreen : BaseScreenFragment() {
    var refreshLayout: SwipeRefreshLayout? = null
}

/** A screen that shows notices in a dialog. */
open class NoticeScreen : BaseScreenFragment()

/** A result of another screen. */
class ResultEvent(val result: Any?)

/** Takes the results of another screen. */
fun interface ResultHandler {
    fun handle(result: Any?)
}

/** The take-me-there places in a list. */
open class TakeMeThereScreen : BaseScreenFragment() {
    val adapter = TakeMeThereAdapter()
}

class TakeMeThereAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<TakeMeThereItem> = ArrayList()

    /** Places are the same by name and icon; a null new list is empty. */
    class ItemDiffCallback(private val old: List<TakeMeThereItem>, new: List<TakeMeThereItem>?) : DiffUtil.Callback() {
        private val old2 = ArrayList(old)
        private val new = new.orEmpty()
        override fun getOldListSize() = old2.size
        override fun getNewListSize() = new.size
        override fun areItemsTheSame(o: Int, n: Int) = old2[o].name == new[n].name && old2[o].iconKey == new[n].iconKey
        override fun areContentsTheSame(o: Int, n: Int) = areItemsTheSame(o, n) && old2[o].location == new[n].location
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].name
    }
}

/** Options in a list, one of them selected. */
class OptionListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class Item(val name: String) {
        var enabled = true
    }

    val items: MutableList<Item> = ArrayList()
    var selectedItem: Item? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).apply { text = items[position].name; isEnabled = items[position].enabled }
    }
}

/** A screen with a description text. */
open class DescriptionScreen : BaseScreenFragment() {
    var descriptionView: TextView? = null
}

/** A list of locations read again from [source] by [reload]. */
open class LocationListScreen : BaseScreenFragment() {
    var source: () -> List<Location> = { emptyList() }
    val locations = MutableLiveData<List<Location>>()

    fun reload() {
        locations.value = source()
    }
}

/** Shows [message] in a dialog; none without one. */
fun MessageScreen.showMessage(message: String?) {
    if (message != null) MessageScreen.showMessage(this, message)
}
