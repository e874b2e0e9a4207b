package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.map.R
import de.talnolor.map.viewmodel.MapViewModel

/** The map's layer switches as they are set: the extra layers and the walk circles. */
typealias LayerSettings = Pair<LayerFlags?, WalkCircleState?>

/** Which of the map's extra layers are switched on. */
data class LayerFlags(val networkLayerEnabled: Boolean, val liveMapEnabled: Boolean)

/** A switch of the layer settings: the layer [id] ("networkMap", "liveMap", "walkCircles"), its title and icon, whether it is on. */
data class LayerToggle(val id: String, @StringRes val titleRes: Int, @DrawableRes val iconRes: Int, val checked: Boolean)

/** The layer switches, one row each; [onToggle] is told the switch the user turns and its new state. */
class LayerToggleAdapter(private val onToggle: (LayerToggle, Boolean) -> Unit) :
    ListAdapter<LayerToggle, LayerToggleAdapter.Holder>(Diff) {
    class Holder(val switch: SwitchCompat) : RecyclerView.ViewHolder(switch)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(SwitchCompat(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val toggle = getItem(position)
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.setText(toggle.titleRes)
        holder.switch.setCompoundDrawablesRelativeWithIntrinsicBounds(toggle.iconRes, 0, 0, 0)
        holder.switch.isChecked = toggle.checked
        holder.switch.setOnCheckedChangeListener { _, checked -> onToggle(toggle, checked) }
    }

    private object Diff : DiffUtil.ItemCallback<LayerToggle>() {
        override fun areItemsTheSame(oldItem: LayerToggle, newItem: LayerToggle) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: LayerToggle, newItem: LayerToggle) = oldItem == newItem
    }
}

/** The map's layer settings: a switch for each extra layer the map offers; without any, nothing shows. */
class MapLayerSettingsScreen : BaseScreenFragment() {
    /** The map's view model, shared with the map screen of the activity. */
    fun mapViewModel(): MapViewModel = ViewModelProvider(requireActivity()).get(MapViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_map_layer_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val settings = mapViewModel().layerSettings
        val adapter = LayerToggleAdapter { toggle, checked ->
            val (flags, circles) = settings.value ?: (null to null)
            val old = flags ?: LayerFlags(false, false)
            settings.value = when (toggle.id) {
                "networkMap" -> old.copy(networkLayerEnabled = checked) to circles
                "liveMap" -> old.copy(liveMapEnabled = checked) to circles
                else -> flags to WalkCircleState(checked, circles?.value, circles?.quickSelectionItem())
            }
        }
        view.findViewById<RecyclerView>(R.id.list_map_layer_settings).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        settings.observe(viewLifecycleOwner, DispatchObserver(this, adapter, view.findViewById<Group>(R.id.group_map_layer_settings), 0))
    }
}
