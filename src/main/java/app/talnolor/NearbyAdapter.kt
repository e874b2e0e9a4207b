/*
 * Shows each nearby place's name as one row of a simple list. setLocations swaps in a whole list
 * and rebinds every row, and a tap on a row passes that place to MultiCallbackBridge.
 */
package app.talnolor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Location

/** The list of nearby places, in the order found; a tap on one tells [listener]. */
class NearbyAdapter : RecyclerView.Adapter<NearbyAdapter.Holder>() {
    /** Told the place that was picked. */
    interface LocationCallback {
        fun onNearbyLocation(location: Location)
    }

    @JvmField
    var listener: LocationCallback? = null

    private var locations: List<Location> = emptyList()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Keeps the given list itself rather than a copy, so changing it later without calling this
     * again leaves the rows out of step.
     */
    fun setLocations(locations: List<Location>) {
        this.locations = locations
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val location = locations[position]
        holder.text.text = location.name
        // The place is captured at bind time, so a reused row reports the place it shows now.
        holder.text.setOnClickListener { MultiCallbackBridge(this, 14).onNearbyLocation(location) }
    }
}
