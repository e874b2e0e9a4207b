package app.talnolor

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location

/** A station row of a [StationListAdapter]: the station's name; a tap tells the [listener]. */
class StationListItem(val context: Context, val lifecycleOwner: LifecycleOwner, val location: Location, val listener: Listener?) {
    /** Told the station whose row the user taps. */
    fun interface Listener {
        fun onStationClicked(location: Location)
    }

    /** The product classes that the row shows departures of (a bit mask; 0: all). */
    var productFilter = 0
        private set

    fun applyProductFilter(filter: Int) {
        productFilter = filter
    }
}

/**
 * The station list: of [locations] and their rows ([items], same order) it shows [visibleItems], those
 * that serve the [productFilter]'s products, or with a negative filter the favourite stations nearest
 * to [currentPosition]; [reverseOrder] shows them bottom up.
 */
class StationListAdapter(val context: Context, val lifecycleOwner: LifecycleOwner, val listener: StationListItem.Listener?) :
    RecyclerView.Adapter<StationListAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    val locations = ArrayList<Location>()
    val items = ArrayList<StationListItem>()
    val visibleItems = ArrayList<StationListItem>()
    var productFilter = 0
    var reverseOrder = false
    var currentPosition: GeoPoint? = null

    override fun getItemCount() = visibleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = visibleItems[position]
        holder.text.text = item.location.name
        holder.text.setOnClickListener { item.listener?.onStationClicked(item.location) }
    }
}
