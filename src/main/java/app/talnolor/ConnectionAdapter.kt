package app.talnolor

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.app.MainConfig
import de.talnolor.spf.R
import de.talnolor.utils.StringUtils
import de.talnolor.utils.TariffUtils
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The rows of a connection overview: a button for earlier connections, a row per connection of the
 * selected group (departure and arrival, duration, changes, price; a tap opens its details), a button
 * for later ones; or the text why there is none.
 */
class ConnectionAdapter(
    val context: Context,
    val viewModel: ConnectionSelectionViewModel,
    val lifecycleOwner: LifecycleOwner,
    private val hasAbo: Boolean,
    private val onConnectionClick: (Connection, String) -> Unit,
    private val onScroll: (Boolean) -> Unit,
) : SectionedAdapter() {
    private var rows: List<Any> = emptyList()

    /** The rows as shown: connections, the earlier and later buttons, or the info text. */
    val items: List<Any> get() = rows

    /** The connection the user selected last, whose row a toggle expands. */
    val selectedItem: Connection? get() = viewModel.selectedConnection

    init {
        viewModel.selectedGroup.observe(lifecycleOwner) { update() }
        viewModel.infoText.observe(lifecycleOwner) { update() }
    }

    private fun update() {
        rootGroup?.let { root ->
            rows = ArrayList<Any>().also { root.addVisibleRows(it) }
            return
        }
        val group = viewModel.selectedGroup.value
        val connections = (0 until (group?.connections?.connectionCount ?: 0)).map { group!!.connections[it] }
        rows = when {
            connections.isEmpty() -> listOfNotNull(viewModel.infoText.value)
            hasAbo -> connections
            else -> listOf(EARLIER) + connections + LATER
        }
    }

    override fun getItemCount(): Int {
        update()
        return rows.size
    }

    override fun getItemId(position: Int): Long = rows[position].hashCode().toLong()

    override fun getItemViewType(position: Int): Int = if (rows[position] is Connection || rows[position] is ConnectionItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == 1) connectionRow() else Button(context)) {}

    private fun connectionRow() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 16, 32, 16)
        for (id in listOf(R.id.text_connection_times, R.id.text_connection_details)) addView(TextView(context).apply { this.id = id })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position]
        val row = (item as? ConnectionItem)?.connection ?: item
        val view = holder.itemView
        if (row is Connection) {
            view.findViewById<TextView>(R.id.text_connection_times).text = times(row) + if (row.refreshing == true) " …" else ""
            (item as? ConnectionItem)?.let { (if (it.highlightColor != 0) it.highlightColor else it.textColor).takeIf { c -> c != 0 } }
                ?.let { view.findViewById<TextView>(R.id.text_connection_times).setTextColor(it) }
            val price = TariffUtils.getShortPriceText(context, row.tariff, context.getString(R.string.haf_price_from))
            view.findViewById<TextView>(R.id.text_connection_details).text = listOfNotNull(
                StringUtils.formatDurationPdb(context, row.duration, StringUtils.DurationFormatType.NORMAL),
                context.resources.getQuantityString(R.plurals.haf_changes, row.changeCount, row.changeCount),
                price
            ).joinToString(", ") + if (row.expanded) "\n" + (0 until row.sectionCount).joinToString(" → ") { row.getSection(it).departure.location.name } else ""
            view.setOnClickListener { viewModel.selectedGroup.value?.let { onConnectionClick(row, it.requestId) } }
        } else {
            val button = view as Button
            button.gravity = Gravity.CENTER
            button.visibility = View.VISIBLE
            when (row) {
                EARLIER, LATER -> bindScrollButton(button, row == EARLIER, if (row == EARLIER) viewModel.canScrollBackward else viewModel.canScrollForward)
                is ScrollButtonItem -> bindScrollButton(button, row.type == ScrollButtonItem.EARLIER, row.enabled)
                is Item -> {
                    button.id = View.NO_ID
                    button.text = row.text(context)
                    button.visibility = if (button.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    button.isEnabled = row is ClusterNode
                    if (row is ClusterNode) button.setOnClickListener { row.setExpanded(!row.isExpanded) }
                }
                else -> {
                    button.id = R.id.text_connection_info
                    button.text = row.toString()
                    button.isEnabled = false
                }
            }
        }
    }

    private fun bindScrollButton(button: Button, earlier: Boolean, enabled: Boolean) {
        button.id = if (earlier) R.id.button_connections_earlier else R.id.button_connections_later
        button.setText(if (earlier) R.string.haf_earlier else R.string.haf_later)
        button.isEnabled = enabled
        button.setOnClickListener {
            onScroll(earlier)
            viewModel.scroll(earlier)
        }
    }

    /** "departure - arrival" in the app's 12- or 24-hour format. */
    private fun times(connection: Connection): String {
        val pattern = DateTimeFormatter.ofPattern(if (MainConfig.instance.is24HourTime()) "HH:mm" else "h:mm a", Locale.US)
        fun format(minutes: Int) = Instant.ofEpochMilli(connection.date.atTime(minutes).fields.millis).atZone(ZoneId.systemDefault()).format(pattern)
        return format(connection.departure.departureTime) + " - " + format(connection.arrival.arrivalTime)
    }

    /** The editor of the penalties of the request options; the options here have none, so it shows the request options' text. */
    fun openPenaltyEditor() {
        viewModel.messageEvent.value = de.talnolor.utils.livedata.Event(OverviewMessage(context.getString(R.string.haf_no_penalties)))
    }

    // The rows as groups and clusters (ObserverDispatcher2 builds them, TariffGroupObserver 4 fills them)
    /** A row that holds rows, shown below it while it is expanded; [clusterId] is its group's or cluster's id. */
    open class Node(val clusterId: String?, type: Int, expanded: Boolean = false) : Item(type) {
        val children = ArrayList<Item>()
        var isExpanded = expanded
            private set
        var parent: Node? = null
        var onChange: (() -> Unit)? = null
        val groupId: String? get() = clusterId

        fun setExpanded(expanded: Boolean) {
            isExpanded = expanded
            changed()
        }

        fun addChild(child: Item, index: Int, @Suppress("UNUSED_PARAMETER") payload: Any?) {
            (child as? Node)?.parent = this
            children.add(index, child)
            changed()
        }

        fun setChildren(items: List<Item>) {
            children.clear()
            items.forEach { (it as? Node)?.parent = this }
            children.addAll(items)
            changed()
        }

        /** Tells the adapter of the root that the rows changed. */
        fun changed() {
            parent?.changed() ?: onChange?.invoke()
        }

        fun addVisibleRows(rows: MutableList<Any>) {
            for (child in children) {
                rows.add(child)
                if (child is Node && child.isExpanded) child.addVisibleRows(rows)
            }
        }
    }

    /** A connection group: open from the start; its [result], the one shown, and whether it is [loaded]. */
    open class GroupNode(id: String?) : Node(id, TYPE_GROUP, true) {
        var showHybridHint = false
        var result: ConnectionGroup? = null
        var displayedResult: ConnectionGroup? = null
        var loaded = false

        override fun text(context: Context): CharSequence? =
            if (showHybridHint) context.getString(R.string.haf_overview_hybrid_hint) else null
    }

    /** A group whose rows can be opened and closed; [textCalculator] marks its night connections. */
    open class ExpandableGroupItem(id: String?, type: Int) : Node(id, type) {
        var textCalculator: NightConnectionTextCalculator? = null
    }

    /** The header of a sub-group of the shown group. */
    class ClusterNode(val cluster: ClusterSelection) : ExpandableGroupItem(cluster.id, TYPE_CLUSTER) {
        init {
            setExpanded(cluster.expanded)
        }

        override fun text(context: Context): CharSequence = cluster.id
    }

    class FooterNode(id: String?) : Node(id, TYPE_FOOTER)

    /** A row of group [groupId] of [type]; 4 says that its connections are loading. */
    class GroupItem(type: Int, val groupId: String) : Item(type) {
        override fun text(context: Context): CharSequence? = if (type == TYPE_LOADING) context.getString(R.string.haf_overview_loading) else null
    }

    /** The header of the connections of sub-group [groupId] ([result]). */
    class SubGroupHeaderItem(val groupId: String, val layoutName: String, val result: ConnectionGroup) : Item(TYPE_SUBGROUP_HEADER) {
        override fun text(context: Context): CharSequence = groupId
    }

    /** The earlier (type 6) or later (10, 11) button of a group; [enabled] unless it loads. */
    class ScrollButtonItem(type: Int, val groupId: String, val enabled: Boolean) : Item(type) {
        companion object {
            const val EARLIER = 6
        }
    }

    class MessageItem(val groupId: String, val message: CharSequence) : Item(TYPE_MESSAGE) {
        override fun text(context: Context): CharSequence = message
    }

    /** Tells that no connection lies on the requested day [date]. */
    class DateHintItem(val groupId: String, val date: DateTime) : Item(TYPE_DATE_HINT) {
        override fun text(context: Context): CharSequence = context.getString(R.string.haf_overview_date_hint, StringUtils.getNiceDate(context, date))
    }

    /** The day of the connections below it ([connectionCount] of them): their arrival day with [arrivalSort], else their departure day. */
    class DayHeaderItem(val groupId: String, val connection: Connection, val arrivalSort: Boolean) : Item(TYPE_DAY_HEADER) {
        var connectionCount = 0

        fun getGroupKey(connection: Connection): Int =
            (if (arrivalSort) ConnectionUtils.getArrivalDate(connection) else connection.getDepartureDate()).getDay()

        override fun text(context: Context): CharSequence = StringUtils.getNiceDate(context, if (arrivalSort) ConnectionUtils.getArrivalDate(connection) else connection.getDepartureDate())
    }

    /** A connection of group [groupId]; [highlightColor] or else [textColor] (0: the theme's) colours it. */
    class ConnectionItem(
        val groupId: String,
        val connection: Connection,
        val requestParams: ConnectionRequest,
        val filtered: Boolean,
        val isMaster: Boolean,
        val highlightColor: Int,
        val textColor: Int,
    ) : Item(TYPE_CONNECTION)

    private var rootGroup: Node? = null
    var currentGroup: GroupNode? = null
    var groupHeader: GroupNode? = null
    var groupFooter: FooterNode? = null
    val sections = ArrayList<Node>()
    val clusterObservers = HashMap<String, androidx.lifecycle.Observer<Any?>>()
    var groupObserver: androidx.lifecycle.Observer<Any?>? = null

    /** The groups whose rows come from their data, first the shown group's connections. */
    val groups: List<Node> get() = sections

    val mainGroup: GroupNode? get() = groupHeader

    val summaryItem: GroupNode? get() = currentGroup

    /** Abo overviews show no earlier and later buttons. */
    val hideScrollButtons: Boolean get() = hasAbo

    val showSeparators: Boolean get() = MainConfig.instance.getBoolean("OVERVIEW_SHOW_SEPARATORS", false)

    /** The text colour of connection rows (0: the theme's). */
    var connectionColor = 0

    /** Shows the rows of [root] (with its own row when [showRoot]) instead of the selected group's connections. */
    fun setRootGroup(root: Node, showRoot: Boolean) {
        rootGroup?.onChange = null
        rootGroup = if (showRoot) Node(null, TYPE_GROUP, true).also { it.addChild(root, 0, null) } else root
        rootGroup?.onChange = { notifyDataSetChanged() }
        notifyDataSetChanged()
    }

    /** Fills the rows of group or cluster [id] from its data. */
    fun observeCluster(id: String) {
        if (id in clusterObservers) return
        val observer = TariffGroupObserver(this, id, 4)
        clusterObservers[id] = observer
        viewModel.getClusterData(id).observe(lifecycleOwner, observer)
    }

    private companion object {
        const val EARLIER = "earlier"
        const val LATER = "later"
        const val TYPE_LOADING = 4
        const val TYPE_GROUP = 20
        const val TYPE_CLUSTER = 21
        const val TYPE_FOOTER = 22
        const val TYPE_SUBGROUP_HEADER = 23
        const val TYPE_MESSAGE = 24
        const val TYPE_DATE_HINT = 25
        const val TYPE_DAY_HEADER = 26
        const val TYPE_CONNECTION = 27
    }
}

/** An adapter of rows of several kinds. */
abstract class SectionedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** A row of [type] (14: a separator); [text] is what it shows. */
    open class Item(val type: Int) {
        open fun text(context: Context): CharSequence? = null
    }
}

/**
 * The toggles of the connection groups (a grid) and the list of them that a toggle's expansion shows;
 * a tap on a group selects it in the view model and closes the list.
 */
class GroupToggleLayoutManager(private val context: Context, private val viewModel: ConnectionSelectionViewModel, lifecycleOwner: LifecycleOwner) {
    private val groups = ArrayList<String>()

    val columnCount: Int get() = maxOf(1, groups.size)

    var open: Boolean
        get() = toggleAdapter.expanded
        set(value) {
            toggleAdapter.expanded = value
            toggleAdapter.expandListener?.onExpandChanged(value)
        }

    val toggleAdapter = ToggleAdapter()
    val listAdapter = ToggleAdapter()

    init {
        viewModel.selectedGroup.observe(lifecycleOwner) {
            toggleAdapter.notifyDataSetChanged()
            listAdapter.notifyDataSetChanged()
        }
    }

    fun addGroup(id: String) {
        groups.add(id)
    }

    inner class ToggleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Whether the list of the groups shows; a long click switches it (ActionClickListener 13). */
        var expanded = false
        var expandListener: ClusterExpandHandler? = null

        override fun getItemCount(): Int = groups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(Button(context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val id = groups[position]
            (holder.itemView as Button).apply {
                text = context.getString(if (id == GroupedConnectionOverviewViewModel.GROUP_DIRECT) R.string.haf_group_direct else R.string.haf_group_all)
                isSelected = viewModel.selectedGroup.value?.id == id
                setOnClickListener {
                    viewModel.selectGroup(id)
                    open = false
                }
                setOnLongClickListener {
                    ActionClickListener(this@ToggleAdapter, 13).onClick(it)
                    true
                }
            }
        }
    }
}

/** Told when the list of the connection groups opens or closes. */
fun interface ClusterExpandHandler {
    fun onExpandChanged(expanded: Boolean)
}

/** Draws [drawableId] as a divider below each row. */
class DrawableDividerDecoration(context: Context, drawableId: Int) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = ContextCompat.getDrawable(context, drawableId)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child: View = parent.getChildAt(i)
            d.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + maxOf(1, d.intrinsicHeight))
            d.draw(c)
        }
    }
}
