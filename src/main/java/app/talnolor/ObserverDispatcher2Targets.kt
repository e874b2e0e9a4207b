package app.talnolor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.maps.pojo.MapMode
import kotlinx.coroutines.coroutineScope

/** A row of the map type list: [id], [name], preview [resId] and whether it is the shown type. */
data class MapModeItem(val id: String, val name: String, val resId: Int, val selected: Boolean)

/** The map type list; a tap tells [onPick] the type's id. */
class RecyclerAdapterHost(private val onPick: (String) -> Unit) : ListAdapter<MapModeItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<MapModeItem>() {
    override fun areItemsTheSame(oldItem: MapModeItem, newItem: MapModeItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: MapModeItem, newItem: MapModeItem) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(de.talnolor.android.R.layout.haf_view_map_mode_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(de.talnolor.android.R.id.text_map_mode_name).text = item.name
        holder.itemView.findViewById<ImageView>(de.talnolor.android.R.id.image_map_mode_preview).setImageResource(item.resId)
        holder.itemView.isSelected = item.selected
        holder.itemView.setOnClickListener { onPick(item.id) }
    }
}

/** The map types of a map ([mapModes]) and the shown one ([mapMode]). */
class LayerSettingsViewModel : ViewModel() {
    var mapModes: List<MapMode> = emptyList()
    val mapMode = MutableLiveData<MapMode>()

    fun select(id: String) {
        mapModes.firstOrNull { it.id == id }?.let { mapMode.value = it }
    }
}

/** The map's layer settings: the list of map types, the shown one marked (ObserverDispatcher2 0). */
class LayerSettingsFragment : BaseScreenFragment() {
    val viewModel: LayerSettingsViewModel by viewModels()
}

/** Runs [request] as the dial request's search, with [view] as its loading indicator, and opens its result. */
suspend fun DialRequestScreen.showRequest(request: ConnectionRequest?, view: View) {
    if (request != null) coroutineScope { dialRequestLoading(this@showRequest, request, view) }
}

/** The tracking parameters that the next screen hit carries. */
object TrackingState {
    class Params {
        val tempParams = HashMap<String, String?>()

        /** A parameter for the next hit only. */
        fun setTempParam(key: String, value: String?) {
            tempParams[key] = value
        }
    }

    val params = Params()

    /** Set when [params] changed since the last hit. */
    @JvmField
    var paramsChanged = false
}
