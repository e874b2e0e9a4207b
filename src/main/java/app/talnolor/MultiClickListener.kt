/*
 * Dispatches a click to one of many screen actions chosen by type, casting target to the class
 * that action expects and calling into it. Most branches either call one method on that target or
 * build and show a dialog whose result goes to a callback object bound to the same target. The
 * pairing of type and target is fixed by whoever constructs the listener; a target of the wrong
 * class makes the cast throw ClassCastException when the click arrives.
 */
package app.talnolor

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.data.Location
import de.talnolor.maps.floorchooser.FloorChooserAdapter
import de.talnolor.maps.floorchooser.FloorChooserBottomSheetContent
import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.positioning.LocationServiceFactory
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.ProductLineView
import de.talnolor.utils.AccessibilityUtils
import de.talnolor.utils.AppUtils
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.ResetTimeUtils
import de.talnolor.utils.ViewUtils

// Handles clicks for several screens; the type selects which target and action apply.
class MultiClickListener(
    val target: Any?,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                (target as ScreenController).reload()
            }
            1 -> {
                (target as WebView).also {
                    // Only the WebView's context is used, to open the app's permission settings.
                    AppUtils.openSystemPermissionSettingsForApp(it.context)
                }
            }
            // A missing search handler makes the click a no-op; otherwise an offline-only search
            // starts.
            2 -> {
                (target as SearchFragment).searchHandler?.start(
                    TalnolorDataTypes.SearchMode.OFFLINE_ONLY,
                )
            }
            3 -> {
                (target as FloorChooserAdapter.FloorChooserCallback?)?.also {
                    val floorView = (it as ActionDispatcher).target as FloorChooserView
                    val model = floorView.floorModel
                    // The sheet is shown only once the floor model exists and has loaded floors; a
                    // new BottomSheetDialog replaces any earlier one stored on the view.
                    if (model != null && model.floors.value != null) {
                        floorView.bottomSheetDialog = BottomSheetDialog(floorView.context, 0)
                        val content = FloorChooserBottomSheetContent(floorView.context)
                        content.setup(floorView.floorModel, floorView.lifecycleOwner, MultiCaseCallback(floorView, 8))
                        floorView.bottomSheetDialog.setContentView(content)
                        floorView.bottomSheetDialog.show()
                    }
                }
            }
            4 -> {
                (target as DefaultMapContent).locationSearch.open(
                    LocationSearchConfiguration(),
                    null,
                )
            }
            5 -> {
                (target as ServiceSearchFragment).host().controller.refresh()
            }
            6 -> {
                (target as ProgressHolder).callback?.onComplete()
            }
            7 -> {
                (target as TariffSearchFragment).also {
                    // Falls back to a freshly constructed DateTime when the view model holds no
                    // value, so each dialog gets a starting point.
                    val currentDateTime = it.viewModel.dateTime.value ?: DateTime()
                    val callback = SwitchingCallbackBridge(it, 12)
                    val state = it.searchState
                    // Date shown with time gives the combined picker; date shown without time
                    // gives a date-time dialog that disallows the past and is bounded by dayOffset
                    // and dayLimit; hideDate set gives a date dialog with the same bounds.
                    if (!state.hideDate and state.showTime) {
                        CombinedDateTimeDialog(it.requireContext(), callback, currentDateTime, true).show()
                    } else if (!state.hideDate) {
                        DateTimeDialog(it.requireContext(), callback, currentDateTime, true).apply {
                            setAllowPast(false, false)
                            dayOffset = state.dayOffset
                            dayLimit = state.dayLimit
                            updateDate()
                            show()
                        }
                    } else {
                        DateDialog(it.requireContext(), callback, currentDateTime, true).apply {
                            dayOffset = state.dayOffset
                            dayLimit = state.dayLimit
                            show()
                        }
                    }
                }
            }
            8 -> {
                (target as ResumeFragment).model().track("RESUME_USAGE", null)
            }
            9 -> {
                (target as LocationFragment).also {
                    // The last known location is handed to the bridge bound to this fragment
                    // rather than returned here.
                    LocationServiceFactory.getLocationService(it.requireContext())
                        .getLastLocation(MultiCallbackBridge(it, 12))
                }
            }
            10 -> {
                (target as TimeSettingsFragment).also {
                    // Resets the chosen time to now, then clears the date and time flags only for
                    // the parts this screen has, before applying the result.
                    it.settings.setTime(DateTime(), false)
                    if (it.hasDate) {
                        it.settings.dateEnabled = false
                    }
                    if (it.hasTime) {
                        it.settings.timeEnabled = false
                    }
                    it.applyChanges()
                }
            }
            11 -> {
                (target as LoginFragment).also {
                    val username = TalnolorTextUtils.nullToEmpty(it.usernameField.text).toString()
                    val password = TalnolorTextUtils.nullToEmpty(it.passwordField.text).toString()
                    // The keyboard is hidden only when some view holds focus, since hideKeyboard
                    // needs that view.
                    val view = it.requireActivity().currentFocus
                    if (view != null) {
                        AppUtils.hideKeyboard(it.requireContext(), view)
                    }

                    var success = true
                    // when stops at the first matching branch, so with both fields empty only the
                    // username error is set; the password is checked only once a username is
                    // given.
                    when {
                        username.isEmpty() -> {
                            it.usernameLayout?.error = it.getString(de.talnolor.spf.R.string.haf_error_username_empty)
                            success = false
                        }
                        password.isEmpty() -> {
                            it.passwordLayout?.error = it.getString(de.talnolor.spf.R.string.haf_error_password_empty)
                            success = false
                        }
                    }
                    // A progress dialog created on an earlier attempt is reused rather than
                    // stacked; the login then runs on a new thread so the click handler returns at
                    // once.
                    if (success) {
                        val dialog = it.progressDialog
                        if (dialog == null) {
                            it.progressDialog = ProgressDialog.show(
                                it.context,
                                "",
                                it.getString(de.talnolor.spf.R.string.haf_process_authenticate),
                                true,
                            )
                        } else {
                            dialog.show()
                        }
                        Thread(LoginTask(it, username, password, 3)).start()
                    }
                }
            }
            // Only items that are TripListItems are forwarded; other items and a null listener
            // leave the click without effect.
            12 -> {
                (target as TripListFragment.Holder).also {
                    (it.currentItem as? TripListItem)?.also { tripItem ->
                        tripItem.listener?.onItemSelected(tripItem.entry)
                    }
                }
            }
            13 -> {
                (target as PushStartSelector).also {
                    val dialog = AlertDialog.Builder(it.context)
                    val options = it.context.resources.getString(de.talnolor.spf.R.string.haf_push_start)
                    dialog.setTitle(options)
                    // Lists only stops with a non-negative departure time, keeping each stop's
                    // index in the journey as the value; if stops 0 and 2 of three qualify, the
                    // entries carry indexes 0 and 2. No journey gives an empty list.
                    val items = it.model.journey.value?.let { journey ->
                        val stops = journey.allStops
                        ArrayList<LabeledValue<Location, Int>>().also { list ->
                            for (i in 0..<stops.size) {
                                stops.getStop(i).let { stop ->
                                    if (stop.departureTime >= 0) {
                                        list.add(LabeledValue(stop.location, i))
                                    }
                                }
                            }
                        }
                    } ?: emptyList()
                    val adapter = it.createAdapter(items)
                    dialog.setAdapter(adapter, DialogChoiceListener(it, adapter, 0))
                    dialog.show()
                }
            }
            14 -> {
                (target as ErrorPresenter).also {
                    // Opens a combined picker seeded with the presenter's current date-time; the
                    // chosen value goes to the DateTimeCallback bound to the presenter.
                    CombinedDateTimeDialog(
                        it.requireContext(),
                        DateTimeCallback(it, 9),
                        it.state.dateTime.value,
                        false,
                    ).show()
                }
            }
            15 -> {
                (target as LeadTimeFragment).also {
                    val dialog = AlertDialog.Builder(it.requireContext())
                    val options = it.resources.getString(de.talnolor.spf.R.string.haf_push_lead_time)
                    dialog.setTitle(options)
                    val adapter = ArrayAdapter<Any>(
                        it.requireContext(),
                        android.R.layout.simple_list_item_1,
                    )
                    // Each lead time appears in a plain one-line row through the adapter's default
                    // string conversion.
                    adapter.addAll(it.leadTimes)
                    val listener = LeadTimeClickListener(it, 0)
                    dialog.setAdapter(adapter, listener)
                    dialog.show()
                }
            }
            16 -> {
                (target as ReminderFragment).also {
                    // Offers the choices from a string array resource, with the pick sent to the
                    // ReminderCallback bound to this fragment.
                    it.showPicker(
                        de.talnolor.spf.R.array.haf_push_reminder_time_leave_minutes,
                        de.talnolor.spf.R.string.haf_push_reminder_leave,
                        ReminderCallback(it, 4),
                    )
                }
            }
            17 -> {
                (target as TripPlannerActions).also {
                    // Logs the swap, reverses the trip direction, then refreshes header, date and
                    // locations so they show the swapped inputs before the time is reset.
                    Webbug.trackEvent("tripplanner-switchdirections-pressed")
                    val tripState = it.tripState
                    tripState.inputs.swapDirection(DirectionAction.SWAP)
                    tripState.updateHeader()
                    tripState.updateDate()
                    tripState.updateLocations()
                    val timeState = it.timeState
                    timeState.set(ResetTimeUtils.newResetTime(timeState.get()))
                    // With a screen reader active, focus is moved to a set target and the layout
                    // refreshed; in every case a last-location request is issued afterwards.
                    if (AccessibilityUtils.isScreenReaderEnabled(it.context)) {
                        it.focusState.focusTarget = 100
                        it.refreshLayout()
                    }
                    it.locationSource().request(LocationRequest.Type.LAST_LOCATION)
                }
            }
            18 -> {
                (target as DialogModel).also {
                    DialogHelper.show(it.dialog)
                }
            }
            19 -> {
                (target as JourneyDetailsScreen).centerOnOrigin()
            }
            20 -> {
                (target as JourneyListScreen).refreshAction.execute()
            }
            21 -> {
                (target as ScreenWithAction).action.execute()
            }
            else -> {
                (target as ProductLineView).also {
                    // Any type not matched above lands here, including negatives and values above
                    // 21, and needs a ProductLineView target.
                    val view = LayoutInflater.from(it.context)
                        .inflate(de.talnolor.android.R.layout.haf_dialog_partialsearch, null)

                    // The time picker stays hidden unless the config flag is set; when shown it
                    // spans indexes 0 to maxIndex labelled by displayValues, starts at
                    // selectedIndex and does not wrap.
                    if (AppConfig.instance.getBoolean("PARTIAL_SEARCH_TIMECHOOSER", false)) {
                        val timeChooser = view.findViewById<NumberPicker>(de.talnolor.spf.R.id.picker_ps_time)
                        timeChooser.minValue = 0
                        timeChooser.maxValue = it.searchState.maxIndex
                        timeChooser.wrapSelectorWheel = false
                        timeChooser.displayedValues = it.searchState.displayValues
                        timeChooser.value = it.searchState.selectedIndex
                        timeChooser.visibility = View.VISIBLE
                    }

                    // Each direction radio is visible only if searching in that direction is
                    // available.
                    ViewUtils.setVisible(
                        view.findViewById(de.talnolor.spf.R.id.radio_ps_earlier),
                        it.searchState.isAvailable(true),
                    )
                    ViewUtils.setVisible(
                        view.findViewById(de.talnolor.spf.R.id.radio_ps_later),
                        it.searchState.isAvailable(false),
                    )

                    // When later is not available, earlier is pre-checked so the dialog opens with
                    // a selection.
                    if (!it.searchState.isAvailable(false)) {
                        view.findViewById<RadioButton>(de.talnolor.spf.R.id.radio_ps_earlier).isChecked = true
                    }

                    val dialog = AlertDialog.Builder(it.context)
                    dialog.setTitle(de.talnolor.spf.R.string.haf_partialsearch_button)
                    dialog.setView(view)
                    dialog.setNegativeButton(de.talnolor.spf.R.string.haf_cancel, null)
                    // Only OK hands the inflated view to DialogChoiceListener; cancel just closes
                    // the dialog.
                    dialog.setPositiveButton(
                        de.talnolor.spf.R.string.haf_ok,
                        DialogChoiceListener(it, view, 3),
                    )
                    dialog.show()
                }
            }
        }
    }
}
