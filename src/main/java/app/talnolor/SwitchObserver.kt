/*
 * Dispatches an observed value to one of fourteen branches chosen by caseId. Each branch casts
 * owner, argument and value to the types it expects, then pushes the value into views, adapters,
 * listeners or another LiveData. A cast that does not match throws ClassCastException, so the
 * constructor arguments and the observed LiveData must be paired with the right caseId. Several
 * branches keep state on the owner between emissions, such as the event shown on the map, the last
 * booking status or the selected group key, and compare or replace it on each call. Any caseId
 * other than 0 to 12 falls into the final branch.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoRect
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.spf.R
import de.talnolor.tariff.xbook.ui.TaxiDetailBookingEntryView
import de.talnolor.ui.planner.matrix.MatrixView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.DateTimeButton
import de.talnolor.ui.view.ProductSelectionView
import de.talnolor.ui.view.ViaListView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.TalnolorProductsUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.extension.getDateString
import de.talnolor.utils.extension.getTimeString
import kotlinx.coroutines.launch

/**
 * Observer that reacts to a changed value for one of several screens, selected by [caseId].
 */
class SwitchObserver(val owner: Any, val argument: Any, val caseId: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val fallbackText = null
        // A product set that converts to 0 counts as no explicit selection in branch 8, which then
        // substitutes the configured default products.
        val productAll = 0
        when (caseId) {
            0 -> {
                val fragment = owner as EventFilterFragment
                val adapter = argument as EventAdapter
                val events = value as List<*>?
                if (fragment.mapFragment == null && !AppUtils.isTabletLayout) {
                    val context = fragment.requireActivity()
                    val screen = EventScreen.EventScreenArgs.newInstance(context)
                    var config = "events"
                    // Falls back to the default map configuration when the context defines none
                    // named events.
                    if (!context.hasMapConfiguration(config)) {
                        config = "default"
                    }
                    val detailed = MainConfig.instance.useDetailedFlyout()
                    Bundle().apply {
                        putString("de.talnolor.map.ARG_CONFIG_NAME", config)
                        putString("de.talnolor.map.ARG_VIEWMODEL_SCOPE", "event_overview")
                        putInt("de.talnolor.map.ARG_SIMPLE_FLYOUT_BUTTON_MASK", 0)
                        putBoolean("de.talnolor.map.ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION", true)
                        putBoolean("de.talnolor.map.ARG_DETAILED_FLYOUT", detailed)
                    }?.also { screen.arguments = it }
                    fragment.mapFragment = screen
                    val viewModel = fragment.mapViewModel()
                    viewModel.reset()
                    viewModel.activate()
                }
                // Swaps the map marker to the selected event: the old currentEvent is removed
                // before currentEvent is overwritten, otherwise the old reference would be lost
                // before it could be removed.
                val selected = fragment.eventViewModel().selected.value
                if (selected != null) {
                    val viewModel = fragment.mapViewModel()
                    viewModel.removeFromMap(fragment.currentEvent)
                    fragment.currentEvent = selected
                    val updatedViewModel = fragment.mapViewModel()
                    updatedViewModel.addToMapAsync(selected)
                }
                // The list is assigned even when the emission is null, and refresh follows the
                // assignment so the adapter redraws with the new items.
                adapter.items = events
                adapter.refresh()
            }
            1 -> {
                val controller = owner as TariffButtonController
                val button = argument as Button
                val state = value as DetailState?
                if (state != null) {
                    val tariffContent = state.tariffContent
                    if (tariffContent != null) {
                        button.text = tariffContent.title
                        val listener = TariffClickListener(controller, tariffContent, 0)
                        button.setOnClickListener(listener)
                    }
                }
            }
            2 -> {
                val liveData = owner as MediatorLiveData<Boolean>
                val viewModel = argument as MapViewModel
                val state = value as FilterState?
                val livemapLive = viewModel.mapConfiguration
                val config = livemapLive.value
                var visible = false
                if (config != null) {
                    val liveMapConfiguration = config.liveMapConfiguration
                    if (liveMapConfiguration != null) {
                        // Visible only when the config enables the live map button and either a
                        // filter is turned off in the config or the state already holds a
                        // connection or journey filter; e.g. both filters enabled and only
                        // journeyFilter set gives true, both enabled and both null gives false.
                        if (liveMapConfiguration.livemapButton && (!liveMapConfiguration.connectionFilter || !liveMapConfiguration.journeyFilter || state!!.connectionFilter != null || state.journeyFilter != null)) {
                            visible = true
                        }
                    }
                }
                // False is written whenever the config or its live map part is missing, so the
                // mediator receives a value for each emission.
                liveData.value = visible
            }
            3 -> {
                val scope = owner as LifecycleOwner
                val sync = argument as MapSyncHost
                val maps = value as Map<*, *>?
                val lifecycleScope = scope.lifecycleScope
                val task = ApplyMapsSuspend(sync, maps, null)
                // The task runs in the owner's lifecycleScope, so it is cancelled when that
                // lifecycle is destroyed; the possibly null map is handed to ApplyMapsSuspend as
                // is.
                lifecycleScope.launch { task(this) }
            }
            4 -> {
                // Each emission triggers loadRegion with the context given at construction.
                val loader = owner as RegionLoader
                val context = argument as Context
                val region = value as GeoRect?
                loader.loadRegion(context)
            }
            5 -> {
                val button = owner as DateTimeButton
                val fragment = argument as TariffSearchFragment
                val dateTime = value as SearchDateTime?
                val text = fragment.formatDateTime(dateTime, DateFormatType.NORMAL)
                button.text = text
                val context = fragment.requireContext()
                val formatted = if (dateTime == null) {
                    fragment.requireContext().getString(R.string.haf_date_now)
                } else {
                    fragment.formatDateTime(dateTime, DateFormatType.DESCRIPTION)
                }
                val description = context.getString(R.string.haf_descr_tariffsearchscreen_date, formatted)
                button.contentDescription = description
            }
            6 -> {
                val fragment = owner as XbookBookingFragment
                val view = argument as TextView
                val millis = value as Long?
                val context = fragment.context
                // When the time or the context is null the text view is left as it was; the
                // context is read again before the text is set, and if it is missing then, the
                // text is cleared.
                if (millis != null && context != null) {
                    val dateTime = TimeValue(millis)
                    val dateString = dateTime.getDateString(context, relative = true)
                    val timeString = dateTime.getTimeString(context)
                    val context2 = fragment.context
                    if (context2 != null) {
                        view.text = context2.getString(R.string.haf_xbook_booking_datetime, dateString, timeString)
                    } else {
                        view.text = fallbackText
                    }
                }
            }
            7 -> {
                val view = owner as TaxiDetailBookingEntryView
                val fragment = argument as TaxiBookingDetailsFragment
                val status = value as BookingStatus?
                view.setStatus(status)
                val prevStatus = fragment.binding
                // The dialog appears only on the transition into an ended state: the new status
                // must be ended while the one stored from the previous emission was not; e.g.
                // active then ended shows it once, ended then ended does not.
                if (BookingUtils.isEnded(status?.state) && !BookingUtils.isEnded(prevStatus?.state)) {
                    val activity = fragment.requireActivity()
                    val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
                    builder.setTitle(fragment.rideTitle)
                    builder.setMessage(R.string.haf_xbook_ride_ended)
                    builder.setPositiveButton(R.string.haf_ok, null)
                    builder.show()
                }
                // Stored after the comparison so the next emission compares against this status;
                // storing it first would suppress the dialog.
                fragment.binding = status
            }
            8 -> {
                val view = owner as ProductSelectionView
                val builder = argument as OptionUiBuilder<*>
                val state = value as OptionsState?
                if (state != null) {
                    val products = state.products
                    val localProducts = TalnolorProductsUtils.getProductSetAsInt(products)
                    var intProducts = localProducts
                    // e.g. a state whose products convert to 0 shows the AppConfig default
                    // products instead of an empty selection.
                    if (localProducts == productAll) {
                        val config = AppConfig.instance
                        val defaultProducts = config.defaultProducts
                        intProducts = defaultProducts
                    }
                    view.setSelectedProducts(intProducts)
                }
            }
            9 -> {
                val fragment = owner as PushSubscriptionFragment
                val button = argument as ComplexButton
                val value = value as Int?
                if (value != null) {
                    // Linear scan for the option whose value equals the emission; it does not stop
                    // at a match, so with duplicates the last index wins, e.g. optionValues [5,
                    // 10, 10] and value 10 give index 2.
                    var index = -1
                    var i = 0
                    while (true) {
                        val values = fragment.optionValues
                        val time = values.size
                        if (i >= time) break
                        val optionValue = values[i]
                        if (optionValue == value) {
                            index = i
                        }
                        i++
                    }
                    // A value with no matching option leaves the summary unchanged; labels is
                    // indexed in parallel with optionValues.
                    if (index != -1) {
                        val label = fragment.labels[index]
                        button.setSummaryText(label)
                    }
                }
            }
            10 -> {
                val fragment = owner as OptionLabelFragment
                val button = argument as ComplexButton
                // Unlike the other branches this cast is non-null, so a null emission throws.
                val value = value as Int
                val label = fragment.getLabel(value)
                button.setSummaryText(label)
            }
            11 -> {
                val fragment = owner as ViaFragment
                val viewList = argument as ViaListView
                val value = value as ConnectionRequest?
                if (value != null) {
                    val maxViaCount = AppConfig.instance.maxViaCount()
                    var i = 0
                    // Walks every via slot up to the configured maximum, not just the filled ones,
                    // so empty slots are reset to null text, a hidden delete button, a disabled
                    // duration and duration 0; viaLocations and viaDurations are indexed up to
                    // maxViaCount minus one.
                    while (i < maxViaCount) {
                        val vias = value.viaLocations
                        val viaSelected = vias[i] != null
                        var text: String? = null
                        if (viaSelected) {
                            text = vias[i]?.name
                        }
                        viewList.setViaInputText(i, text)
                        val visibility = if (viaSelected) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        viewList.setViaDeleteVisibility(i, visibility)
                        viewList.setDurationEnabled(i, viaSelected)
                        val duration = if (viaSelected) {
                            value.viaDurations[i]
                        } else {
                            0
                        }
                        viewList.setDurationValue(i, duration)
                        i++
                    }
                }
            }
            12 -> {
                val fragment = owner as ConnectionDetailsScreen
                val recycler = argument as RecyclerView
                val groups = value as List<*>?
                val toConnection = fragment.currentConnection
                // A new TariffAdapter is built on each emission, and only when the groups, the
                // current connection and its tariff are all present; otherwise the recycler keeps
                // its current adapter.
                if (groups != null && toConnection != null) {
                    val tariff = toConnection.tariff
                    if (tariff != null) {
                        val context = fragment.context
                        val activity = fragment.requireActivity()
                        val navigation = fragment.screenNavigation()
                        val fromConnection = fragment.requestParams
                        val adapterParams = TariffAdapterParams(activity, navigation, toConnection, fromConnection)
                        val adapter = TariffAdapter(context, adapterParams)
                        val tariffGroups = tariff.groups
                        adapter.setItems(groups, tariffGroups)
                        recycler.adapter = adapter
                    }
                }
            }
            else -> {
                val fragment = owner as ConnectionOverviewFragment
                val matrixView = argument as MatrixView
                val holder = value as GroupSelection?
                if (holder != null) {
                    val newKey = holder.key
                    if (newKey != null) {
                        // The key is saved on the fragment and captured by both listeners, so
                        // earlier and later taps act on the group from this emission; a null
                        // holder or key leaves the previous listeners in place.
                        fragment.holderKey = newKey
                        val tapListener = MatrixTapListener(fragment, newKey, 7)
                        matrixView.setOnEarlierTapListener(tapListener)
                        val laterListener = MatrixTapListener(fragment, newKey, 3)
                        matrixView.setOnLaterTapListener(laterListener)
                    }
                }
            }
        }
    }
}
