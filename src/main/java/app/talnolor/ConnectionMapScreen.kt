package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.talnolor.map.screen.MapLayerController
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.StringUtils
import kotlinx.coroutines.CoroutineScope

/**
 * The map of the connection of its details screen (its parent): the route on the map, an info panel
 * with start, target, duration and distance of the picked section (buttons pick one, or the whole
 * connection), and the departure time to start from there.
 */
class ConnectionMapScreen : MapScreen() {
    var selectedPart: ConnectionPart? = null
    var selectedConnection: Connection? = null
    var departureTimeHolder: DepartureTimeHolder? = null

    /** The layer that shows the route. */
    val routeLayer = MapLayerController().also { geometryLayers.add(it) }

    /** The request of the planner that the details screen (the parent) belongs to. */
    fun requestViewModel(): ConnectionRequestViewModel =
        (requireParentFragment() as ConnectionDetailsScreen).scopedViewModels().get(ConnectionRequestViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        departureTimeHolder = DepartureTimeHolder(view.findViewById(R.id.text_departure_time))
        val viewModel = (requireParentFragment() as ConnectionDetailsScreen).viewModel
        val sections = view.findViewById<LinearLayout>(R.id.section_buttons)
        viewModel.detailsState.observe(viewLifecycleOwner) { state ->
            sections.removeAllViews()
            val connection = state.connection ?: return@observe
            for (i in -1 until connection.sectionCount) {
                sections.addView(Button(requireContext()).apply {
                    text = if (i < 0) getString(R.string.haf_map_whole_connection) else (connection.getSection(i) as? JourneySection)?.name ?: getString(R.string.haf_details_walk)
                    setOnClickListener { viewModel.selectSection(i) }
                })
            }
        }
        viewModel.detailsState.observe(viewLifecycleOwner, ConnectionInfoObserver(this, view.findViewById(R.id.text_start), view.findViewById(R.id.text_target), view))
    }
}

/** The time to start from the map's place: none until one is set; shown in [view]. */
class DepartureTimeHolder(private val view: TextView) {
    private var selectedTime: DateTime? = null

    fun getSelectedTime(): DateTime? = selectedTime

    fun setSelectedTime(time: DateTime?) {
        selectedTime = time
        view.text = time?.let { view.context.getString(R.string.haf_map_departure_time, StringUtils.getNiceTime(view.context, it)) }
    }
}

/** Draws the route of [connection] on [screen]'s map through the map view model, replacing the shown route. */
class ConnectionRouteTask(
    private val screen: ConnectionMapScreen,
    private val connection: Connection,
    private val part: ConnectionPart,
    private val model: MapViewModel,
    private val options: ItemOptions?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val data = model.addToMapAsync(connection, options ?: ItemOptions()).await()
        screen.routeLayer.clear()
        if (data != null) screen.routeLayer.shapes.add(data)
    }
}
