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
    private val context: Context,
    private val viewModel: ConnectionSelectionViewModel,
    lifecycleOwner: LifecycleOwner,
    private val hasAbo: Boolean,
    private val onConnectionClick: (Connection, String) -> Unit,
    private val onScroll: (Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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

    override fun getItemViewType(position: Int): Int = if (rows[position] is Connection) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == 1) connectionRow() else Button(context)) {}

    private fun connectionRow() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 16, 32, 16)
        for (id in listOf(R.id.text_connection_times, R.id.text_connection_details)) addView(TextView(context).apply { this.id = id })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (row is Connection) {
            view.findViewById<TextView>(R.id.text_connection_times).text = times(row) + if (row.refreshing == true) " …" else ""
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
            when (row) {
                EARLIER, LATER -> {
                    val earlier = row == EARLIER
                    button.id = if (earlier) R.id.button_connections_earlier else R.id.button_connections_later
                    button.setText(if (earlier) R.string.haf_earlier else R.string.haf_later)
                    button.isEnabled = if (earlier) viewModel.canScrollBackward else viewModel.canScrollForward
                    button.setOnClickListener {
                        onScroll(earlier)
                        viewModel.scroll(earlier)
                    }
                }
                else -> {
                    button.id = R.id.text_connection_info
                    button.text = row.toString()
                    button.isEnabled = false
                }
            }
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

    private companion object {
        const val EARLIER = "earlier"
        const val LATER = "later"
    }
}

/**
 * The toggles of the connection groups (a grid) and the list of them that a toggle's expansion shows;
 * a tap on a group selects it in the view model and closes the list.
 */
class GroupToggleLayoutManager(private val context: Context, private val viewModel: ConnectionSelectionViewModel, lifecycleOwner: LifecycleOwner) {
    private val groups = ArrayList<String>()

    val columnCount: Int get() = maxOf(1, groups.size)

    var open = false
        set(value) {
            field = value
            toggleAdapter.expandListener?.invoke(value)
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
        var expandListener: ((Boolean) -> Unit)? = null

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
                    open = !open
                    true
                }
            }
        }
    }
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
