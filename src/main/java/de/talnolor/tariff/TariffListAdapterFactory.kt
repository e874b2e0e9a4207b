/*
 * Builds a plain text list of a tariff's fares for a RecyclerView; the rows are computed once,
 * when the adapter is made, so a changed state needs a new adapter.
 */
package de.talnolor.tariff

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.talnolor.DetailState
import app.talnolor.NavigationState
import app.talnolor.TariffListScreen

/** Adapters of the fares of a loaded tariff. */
object TariffListAdapterFactory {
    /** A row per fare of [state] ("fare set, fare: price"); none without a state. */
    @JvmStatic
    fun createAdapter(activity: FragmentActivity, navigation: NavigationState, state: DetailState?, compact: Boolean, filter: Any?, mode: Int): RecyclerView.Adapter<*> {
        // One row per fare, fare sets in order; a null name is left out, so set "Day" with fare
        // "Adult" gives "Day, Adult: " plus the formatted price, and a nameless set gives "Adult:
        // " plus the price; a null state or tariff gives no rows.
        val rows = state?.tariffData?.fareSets.orEmpty().flatMap { set ->
            set.fares.map { fare -> listOfNotNull(set.name, fare.name).joinToString(", ") + ": " + TariffListScreen.formatPrice(fare.price) }
        }
        return object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position]
            }
        }
    }
}
