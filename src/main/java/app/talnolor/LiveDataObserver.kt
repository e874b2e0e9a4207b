/*
 * One Observer class whose behaviour is chosen by kind: target and arg are cast to the types each
 * branch expects, and value is cast to that branch's LiveData type. A kind from 0 to 8 picks a
 * dedicated branch; any other kind falls to the last branch, which binds a click listener on a
 * connection details button. A mismatched target, arg or value type fails with a
 * ClassCastException when onChanged runs, not when the observer is built.
 */
package app.talnolor

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.talnolor.android.events.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.events.CameraEvent
import de.talnolor.maps.data.isRotationEnabled
import de.talnolor.maps.data.isTiltEnabled
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.tariff.TariffListAdapterFactory
import de.talnolor.tariff.xbook.ui.TaxiDetailBookingEntryView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.ViaListView
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.StringUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.setVisible

class LiveDataObserver(@JvmField val target: Any?, @JvmField val arg: Any?, @JvmField val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val eventAdapter = target as EventAdapter
                val eventFilterFragment = arg as EventFilterFragment
                val error = value as ConnectionError?
                if (error != null) {
                    // On RESPONSE_EMPTY the message depends on whether the filter bar has an
                    // active filter; any other error code goes through ErrorMessageFormatter
                    // instead.
                    eventAdapter.emptyView.text = if (error.errorCode == ConnectionError.ErrorCode.RESPONSE_EMPTY) (if (eventFilterFragment.filterBar?.activeFilter != null) eventFilterFragment.requireContext().getString(R.string.haf_no_event_found_due_to_restrictions) else eventFilterFragment.requireContext().getString(R.string.haf_no_event_found)) else ErrorMessageFormatter.formatErrorForOutput(eventFilterFragment.context, error)
                } else {
                    // A null error clears the empty-view text.
                    eventAdapter.emptyView.text = null
                }
            }
            1 -> {
                val tariffListScreen = target as TariffListScreen
                val recyclerView = arg as RecyclerView
                // A new adapter is built on every change, including a null DetailState.
                recyclerView.adapter = TariffListAdapterFactory.createAdapter(tariffListScreen.requireActivity(), tariffListScreen.screenNavigation(), value as DetailState?, false, null, TariffListScreen.tariffListMode)
            }
            2 -> {
                val mapScaleController = target as MapScaleController
                val context = arg as Context
                // The observed value is ignored; any change just triggers a scale update.
                mapScaleController.update(context)
            }
            3 -> {
                val defaultMapContent = target as DefaultMapContent
                val mapViewModel = arg as MapViewModel
                val event = value as CameraEvent
                // Nothing happens unless bearing, tilt and the compass view are all present.
                if (event.getBearing() != null && event.getTilt() != null && defaultMapContent.compassView != null) {
                    val mapConfiguration = mapViewModel.mapConfiguration.value
                    // A missing map configuration counts as both rotation and tilt disabled, so
                    // the compass is left unchanged.
                    val rotationEnabled = mapConfiguration != null && mapConfiguration.isRotationEnabled
                    val tiltEnabled = mapConfiguration != null && mapConfiguration.isTiltEnabled
                    if (rotationEnabled || tiltEnabled) {
                        // The compass hides only when bearing and tilt are both exactly 0.
                        if (event.getBearing()!!.toFloat() == 0f && event.getTilt()!!.toFloat() == 0f) {
                            defaultMapContent.compassView.visibility = View.GONE
                        } else {
                            defaultMapContent.compassView.visibility = View.VISIBLE
                            // The bearing is negated, so a bearing of 90 turns the compass to -90.
                            defaultMapContent.compassView.setOrientation(-event.getBearing()!!)
                        }
                    }
                }
            }
            4 -> {
                val rideFragment = target as EmobilRideFragment
                val textView = arg as TextView
                val vehicleType = value as VehicleType?
                val infoText: Int
                // Only TYPE_PEDELEC gets the pedelec texts; any other type, including null, gets
                // the car texts.
                if (VehicleType.TYPE_PEDELEC == vehicleType) {
                    infoText = de.talnolor.spf.R.string.haf_xbook_emobil_pedelec_end_ride_info
                    rideFragment.endRideDialogText = de.talnolor.spf.R.string.haf_xbook_emobil_pedelec_end_ride_dialog_text
                } else {
                    rideFragment.endRideDialogText = de.talnolor.spf.R.string.haf_xbook_emobil_car_end_ride_dialog_text
                    infoText = de.talnolor.spf.R.string.haf_xbook_emobil_car_end_ride_info
                }
                // The booking's display name fills the string argument and may be null if no
                // booking is loaded.
                textView.text = rideFragment.resources.getString(infoText, rideFragment.rideViewModel().booking.value?.displayName())
            }
            5 -> {
                val swipeRefreshLayout = target as SwipeRefreshLayout
                val taxiDetailBookingEntryView = arg as TaxiDetailBookingEntryView
                val refreshing = value as Boolean?
                swipeRefreshLayout.isRefreshing = refreshing == true
                taxiDetailBookingEntryView.setVisible(refreshing != true)
            }
            6 -> {
                val ticketListAdapter = target as TicketListAdapter
                val emptyText = arg as TextView
                @Suppress("UNCHECKED_CAST")
                val tickets = value as List<Nothing>
                // The whole list is replaced and the adapter is fully redrawn. The empty text is
                // shown only when the new list is empty.
                ticketListAdapter.tickets = tickets
                ticketListAdapter.notifyDataSetChanged()
                emptyText.setVisible(tickets.isEmpty())
            }
            7 -> {
                val textView = target as TextView
                val screen = arg as PushSubscriptionScreen
                val subscription = value as PushSubscription?
                if (subscription is RepeatingPushSubscription) {
                    val timetableEnd = subscription.getTimetableEnd()
                    if (timetableEnd != null) {
                        textView.text = screen.getString(de.talnolor.spf.R.string.haf_push_repeat_info, subscription.getOperationDaysText(), StringUtils.getNiceDate(screen.requireContext(), timetableEnd, true, DateFormatType.NORMAL))
                    }
                }
            }
            // target is not read in this branch.
            8 -> {
                val antiVias = arg as ViaListView
                val params = value as ConnectionRequestParams?
                if (params != null) {
                    val count = AntiViaConfig.DEFAULT.getMaxCount()
                    // Every slot up to the configured maximum is rewritten, so slots without an
                    // anti-via are cleared, not left stale.
                    for (i in 0 until count) {
                        val hasVia = params.antiVias[i] != null
                        antiVias.setViaInputText(i, if (hasVia) params.antiVias[i]?.name else null)
                        antiVias.setViaDeleteVisibility(i, if (hasVia) 0 else 8)
                    }
                }
            }
            else -> {
                val connectionDetailsScreen = target as ConnectionDetailsScreen
                val button = arg as Button
                // The listener is replaced on each change, so a click always uses the most recent
                // state.
                button.setOnClickListener(ConnectionClickListener(connectionDetailsScreen, value as ConnectionDetailsState?, 5))
            }
        }
    }
}
