/*
 * Shows a location's station board. Picking a board type loads that type's StationBoardState once
 * and keeps it in the view model. Changes to board data, countdown, grouping or product mask then
 * rebuild every row in showRows. showRows filters entries by the mask bits, optionally groups
 * them, and wraps each group in a StationTableJourneyInfo that RowAdapter binds.
 */
package de.talnolor.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.talnolor.BaseScreenFragment
import app.talnolor.EntryList
import app.talnolor.JourneyDetails
import app.talnolor.JourneyDetailsScreen
import app.talnolor.LocationDetailsViewModel
import app.talnolor.MessageLevel
import app.talnolor.ScreenMessage
import app.talnolor.SearchParams
import app.talnolor.StationBoardState
import app.talnolor.StationTableJourneyInfo
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/**
 * The screen of one location: its info and departure/arrival boards, in the tabs that its
 * arguments name (see app.talnolor.createLocationScreen). A board row shows one journey, or in the
 * grouped view all journeys of one line and direction; tapping a row opens the journey's stops.
 */
class LocationScreen : BaseScreenFragment() {
    /**
     * Set in onViewCreated and shared through LocationDetailsViewModel.forScreen; it is lateinit,
     * so reading it earlier throws.
     */
    lateinit var viewModel: LocationDetailsViewModel
        private set

    /** The board's options bar (the product filter), shown while active. */
    val stationTableOptions = de.talnolor.location.stationtable.StationTableOptions { view?.findViewById(R.id.board_product_filter) }
    /**
     * Outlives the view; showRows replaces its rows all at once.
     */
    private val adapter = RowAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_location_board, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = LocationDetailsViewModel.forScreen(requireActivity(), this)
        setTitle(viewModel.startLocation.name)
        @Suppress("DEPRECATION")
        val tabs = requireArguments().getParcelable<ScreenMessage>("ARG_TABS")
        val departures = view.findViewById<Button>(R.id.button_board_departures)
        val arrivals = view.findViewById<Button>(R.id.button_board_arrivals)
        // A button is hidden only when a tab list exists without its type. With tabs [ARRIVAL],
        // departures is hidden; with no ARG_TABS, both show.
        ViewUtils.setVisible(departures, tabs?.tabs?.contains(MessageLevel.DEPARTURE) != false)
        ViewUtils.setVisible(arrivals, tabs?.tabs?.contains(MessageLevel.ARRIVAL) != false)
        // Clicks only set boardType; the observer below does selection and loading.
        departures.setOnClickListener { viewModel.boardType.value = MessageLevel.DEPARTURE }
        arrivals.setOnClickListener { viewModel.boardType.value = MessageLevel.ARRIVAL }
        bindSwitch(view.findViewById(R.id.switch_board_countdown), viewModel.countdownEnabled)
        bindSwitch(view.findViewById(R.id.switch_board_grouped), viewModel.groupedEnabled)
        val list = view.findViewById<RecyclerView>(R.id.board_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val message = view.findViewById<TextView>(R.id.text_board_message)

        // Types other than DEPARTURE or ARRIVAL only update the buttons' selection and load
        // nothing.
        viewModel.boardTypeLive.observe(viewLifecycleOwner) { type ->
            departures.isSelected = type == MessageLevel.DEPARTURE
            arrivals.isSelected = type == MessageLevel.ARRIVAL
            val results = when (type) {
                MessageLevel.DEPARTURE -> viewModel.departuresResult
                MessageLevel.ARRIVAL -> viewModel.arrivalsResult
                else -> return@observe
            }
            // Loads only when that type's slot is empty, so switching back reuses the earlier
            // state.
            if (results.value == null) {
                val request = viewModel.requestParams
                val state = StationBoardState(SearchParams(request.start, request.time, type == MessageLevel.DEPARTURE)).load(requireContext())
                state.error.observe(viewLifecycleOwner) { error ->
                    message.text = error?.let { getString(R.string.haf_stationtable_error) }
                    ViewUtils.setVisible(message, error != null)
                }
                results.value = state
            }
        }
        val filterBar = view.findViewById<LinearLayout>(R.id.board_product_filter)
        viewModel.barFilterEnabled.observe(viewLifecycleOwner) { ViewUtils.setVisible(filterBar, it) }
        // The value is a bit set of the product classes present on the board.
        viewModel.productFilterLive.observe(viewLifecycleOwner) { present -> showFilterBar(filterBar, present) }
        // Each of these four sources rebuilds the whole row list.
        viewModel.stationBoardLive.observe(viewLifecycleOwner) { showRows() }
        viewModel.countdownLive.observe(viewLifecycleOwner) { showRows() }
        viewModel.groupedLive.observe(viewLifecycleOwner) { showRows() }
        viewModel.productMaskLive.observe(viewLifecycleOwner) { showRows() }
        // Runs after the boardType observer is registered, so it triggers the first load. It sets
        // a type only when the view model has none, so a recreated view keeps its earlier type.
        if (viewModel.boardType.value == null) viewModel.boardType.value = tabs?.selected ?: MessageLevel.DEPARTURE
    }

    private fun bindSwitch(switch: CompoundButton, value: androidx.lifecycle.MutableLiveData<Boolean>) {
        // Both directions write only on a real difference, so a change does not echo back and
        // forth.
        value.observe(viewLifecycleOwner) { if (switch.isChecked != it) switch.isChecked = it }
        switch.setOnCheckedChangeListener { _, checked -> if (value.value != checked) value.value = checked }
    }

    /** One toggle per product class on the board; a toggle leaves its class out of the rows or takes it back. */
    private fun showFilterBar(bar: LinearLayout, present: Int) {
        // Toggles are rebuilt from scratch on each change.
        bar.removeAllViews()
        val entries = (viewModel.stationBoardState.stationData?.entries).orEmpty()
        // Tries bits 0 to 30. With present = 0b101, classes 1 and 4 are tried.
        for (bit in 0 until 31) {
            val cls = 1 shl bit
            if (present and cls == 0) continue
            // Skips a class that has no entry on the board and takes the label from the first
            // matching entry's journey.
            val name = entries.firstOrNull { it.productClass == cls }?.journey?.name ?: continue
            bar.addView(android.widget.ToggleButton(requireContext()).apply {
                textOn = name
                textOff = name
                // Before any mask is set, every present class counts as on.
                isChecked = (viewModel.productMask.value ?: present) and cls != 0
                setOnCheckedChangeListener { _, checked ->
                    val mask = viewModel.productMask.value ?: present
                    viewModel.productMask.value = if (checked) mask or cls else mask and cls.inv()
                }
            })
        }
    }

    private fun showRows() {
        // Without board data, the rows become empty.
        val entries: EntryList = viewModel.stationBoardState.stationData ?: EntryList(emptyList())
        val mask = viewModel.productMask.value
        // A null mask keeps every entry; otherwise an entry stays if its class shares a bit with
        // the mask.
        val shown = entries.entries.filter { mask == null || it.productClass and mask != 0 }
        val groups = if (viewModel.groupedLive.value == true) {
            // Groups are keyed by line name and destination, in order of first appearance.
            shown.groupBy { it.journey.name to it.journey.destination }.values.toList()
        } else {
            shown.map { listOf(it) }
        }
        adapter.rows = groups.map { journeys ->
            StationTableJourneyInfo(requireContext()).apply {
                // Any type other than ARRIVAL, null included, counts as departure.
                departure = viewModel.boardType.value != MessageLevel.ARRIVAL
                setCountdownMode(viewModel.countdownLive.value == true)
                setJourneys(journeys)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun openJourney(details: JourneyDetails) {
        getNavigation().navigate(JourneyDetailsScreen.newInstance(details.journey, details.stop), null, 0)
    }

    /**
     * Inner so that row taps can call openJourney.
     */
    inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<StationTableJourneyInfo> = emptyList()

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.haf_view_board_row, parent, false)) {}

        /**
         * The row's selectedItem supplies the line, the direction and the tap target; the times
         * text comes from buildText.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val journey = row.selectedItem.journey
            holder.itemView.findViewById<TextView>(R.id.text_board_line).text = journey.name
            holder.itemView.findViewById<TextView>(R.id.text_board_direction).text = journey.destination
            holder.itemView.findViewById<TextView>(R.id.text_board_times).text = row.buildText(null, 0)
            holder.itemView.setOnClickListener { openJourney(row.selectedItem) }
        }
    }
}
