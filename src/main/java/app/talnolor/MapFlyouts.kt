package app.talnolor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import de.talnolor.data.Location

/** Makes the flyout shown for a tapped place of the map, or null when it has none for it. */
fun interface LocationFlyoutProvider {
    fun createFlyout(location: Location): FlyoutContent?
}

/** A flyout of the map: its [view], under its [tag]. */
open class FlyoutContent(val view: View) {
    open val tag: String = "location"
}

/** The events of a place as rows of title and start. */
class EventListAdapter(private val context: Context) : BaseAdapter() {
    var events: List<MapEvent> = emptyList()

    /** Shows the current [events]. */
    fun update() = notifyDataSetChanged()

    override fun getCount() = events.size

    override fun getItem(position: Int): MapEvent = events[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        ((convertView as? TextView) ?: TextView(context)).apply {
            val event = getItem(position)
            text = "${event.title}, ${event.start.replace('T', ' ')}"
        }
}

/** A tap on an event of the event map's list centres the map on the event's place. */
class EventItemClickListener(private val screen: EventScreen) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val event = parent.adapter.getItem(position) as MapEvent
        screen.mapViewModel.centerOn(event.location, true)
    }
}
