/*
 * Holds three sources, notices, favorites and search results, and flattens them into one row list
 * that binding and clicks index by position. The list setters rebuild rows and notify at once,
 * while the public entries and searchTerm fields are only read when updateEntries runs. Each row
 * binds to one of two layouts chosen by its class, and a click on a location row routes it to the
 * listener, the refine screen or the search result.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/**
 * The rows of the location search: its notice [entries] first, then the favorites while the
 * [searchTerm] is empty, else the search results. A picked location goes to the search screen's
 * internal result ("locSearchInternal"); the current position (type 98) goes to
 * [locationClickListener] first, and an address to refine to the refine screen.
 */
class LocationListAdapter(private val context: Context, @Suppress("UNUSED_PARAMETER") configuration: LocationSearchConfiguration?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface LocationClickListener {
        fun onLocationClick(location: Location, type: Int)
    }

    @JvmField var locationClickListener: LocationClickListener? = null
    /**
     * Writes to entries or searchTerm show only after updateEntries and notifyDataSetChanged.
     */
    @JvmField val entries = ArrayList<LocationListEntry>()
    @JvmField var searchTerm: String = ""

    private var favorites: List<Location> = emptyList()
    private var searchResults: List<Location> = emptyList()
    /**
     * Mixes LocationListEntry and Location objects; getItemViewType and onBindViewHolder tell them
     * apart by class.
     */
    private var rows: List<Any> = emptyList()
    private var currentPoint: GeoPoint? = null

    fun setFavorites(locations: List<Location>?) {
        favorites = locations.orEmpty()
        updateEntries()
        notifyDataSetChanged()
    }

    fun setSearchResults(locations: List<Location>?) {
        searchResults = locations.orEmpty()
        updateEntries()
        notifyDataSetChanged()
    }

    /** Rebuilds the rows; call notifyDataSetChanged afterwards. */
    fun updateEntries() {
        // A blank term counts as empty: with one notice, three favorites and searchTerm " " there
        // are four rows.
        rows = entries + (if (searchTerm.isBlank()) favorites else searchResults)
    }

    /** The device position, for the distance shown beside each location. */
    fun updateCurrentLocation(point: GeoPoint) {
        currentPoint = point
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is LocationListEntry) TYPE_ENTRY else TYPE_LOCATION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_ENTRY) R.layout.haf_view_location_list_entry else R.layout.haf_view_location_list_item
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val row = rows[position]) {
            is LocationListEntry -> {
                view.findViewById<TextView>(R.id.text_location_entry)!!.setText(row.textId)
                val link = view.findViewById<TextView>(R.id.button_location_entry_link)!!
                ViewUtils.setVisible(link, row.linkTextId != 0)
                // Only a nonzero id is set, since 0 names no string resource.
                if (row.linkTextId != 0) link.setText(row.linkTextId)
                // Set even when null, so a recycled view drops the listener of the row it showed
                // before.
                link.setOnClickListener(row.linkClickListener)
                val close = view.findViewById<View>(R.id.button_location_entry_close)!!
                ViewUtils.setVisible(close, row.closeClickListener != null)
                close.setOnClickListener(row.closeClickListener)
            }
            is Location -> {
                view.findViewById<TextView>(R.id.text_location_name)!!.text = row.name
                // No distance for the current position (type 98) or for a location at 0,0; both
                // coordinates must be zero to skip.
                val distance = currentPoint?.takeIf { row.type != 98 && (row.x != 0 || row.y != 0) }?.let { distanceInMeters(it, row.geoPoint) }
                // A null distance leaves the text empty.
                view.findViewById<TextView>(R.id.text_location_distance)!!.text = distance?.let { context.getString(R.string.haf_location_distance, it) }
                view.setOnClickListener { onLocationClick(row) }
            }
        }
    }

    private fun onLocationClick(location: Location) {
        when {
            location.type == 98 -> locationClickListener?.onLocationClick(location, location.type)
            // Needs the adapter's context to be a MainActivity; the refined location returns under
            // the same internal result key.
            location.refine -> RefineLocationScreen.open(
                (context as MainActivity).screenNavigation, location, LocationResultCallback(INTERNAL_RESULT_KEY, null), 0
            )
            else -> {
                // The pick is stored in the history before the result is published.
                LocationHistory(context).add(location)
                FragmentResultManager.instance.setResult(INTERNAL_RESULT_KEY, Bundle().apply {
                    putBoolean("LocationSearch.Canceled", false)
                    putString("LocationSearch.ResultLocation", location.locationAsString)
                })
            }
        }
    }

    private companion object {
        const val TYPE_ENTRY = 0
        const val TYPE_LOCATION = 1
        const val INTERNAL_RESULT_KEY = "locSearchInternal"

        fun distanceInMeters(a: GeoPoint, b: GeoPoint): Int {
            val result = FloatArray(1)
            // E6 values become degrees, e.g. 52520000 to 52.52; distanceBetween writes meters into
            // result[0], which toInt truncates, 1234.9 to 1234.
            android.location.Location.distanceBetween(a.latitudeE6 / 1e6, a.longitudeE6 / 1e6, b.latitudeE6 / 1e6, b.longitudeE6 / 1e6, result)
            return result[0].toInt()
        }
    }
}
