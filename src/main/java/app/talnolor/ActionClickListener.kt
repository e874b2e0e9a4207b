/*
 * Runs one of many click actions, chosen by an integer mode fixed at construction, on a target
 * whose type that mode implies. Each branch casts target to the type it expects and then calls
 * into it, mostly to push a screen, show a dialog, reload a view model or send a tracking event.
 * The caller must pair each mode with a matching target, because a wrong pairing makes the cast
 * throw a ClassCastException when the view is clicked. Any mode outside 0 to 25 falls to the else
 * branch, which treats the target as a Navigator.
 */
package app.talnolor

import android.view.View

import de.talnolor.android.events.R
import de.talnolor.app.menu.navigationactions.TrainSearch
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.tracking.Webbug
import de.talnolor.ui.bottomnavigation.BottomNavigationBar
import de.talnolor.ui.bottomnavigation.BottomNavigationTab
import de.talnolor.ui.view.ErasableEditText
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.logger.RequestLogger

// One listener class shared by many views; mode selects what the click does on target.
internal class ActionClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                target as RequestLogFragment
                val logViewModel = target.getLogViewModel()
                val context = target.requireContext()
                val entry = logViewModel.requestLogEntry
                // The log opens only when the view model holds an entry, so with a null entry the
                // click does nothing.
                if (entry != null) {
                    RequestLogger.getInstance().open(context, entry)
                }
            }
            1 -> {
                val fragment = target as EventDetailsFragment
                Webbug.trackEvent("events-detailmap-pressed")
                val screen = EventScreen.newInstance(fragment.requireContext())
                screen.setTitle(R.string.haf_title_event_details_map)
                (fragment.getNavigator() as ScreenNavigation).pushScreen(screen, 7)
                Webbug.trackScreen(fragment.requireActivity(), "events-detailmap")
            }
            2 -> {
                val fragment = target as EventFilterFragment
                fragment.updateFilter(false)
            }
            3 -> {
                val fragment = target as SearchOptionsFragment
                val currentPositionResolver = fragment.positionResolver
                // A resolver left over from an earlier click is cancelled before a new one
                // replaces it in positionResolver.
                currentPositionResolver?.cancel()
                val posHandler =
                    SearchOptionsFragment.PositionHandler(
                        fragment.locationInput,
                        fragment.currentPositionButton,
                        fragment.requireContext().applicationContext
                    )
                fragment.positionResolver = CurrentPositionResolver(
                    fragment.activity,
                    fragment,
                    null,
                    posHandler,
                    0
                )
                    .setShowWaitDialog(false)
                    .setShowErrorDialog(true)
                // Reads the field back so the resolver that starts is the one just stored there,
                // with the wait dialog off and the error dialog on.
                val currentPositionResolver2 = fragment.positionResolver
                currentPositionResolver2?.startOnNewThread()
                // Disabling the button stops a second position request from being started from it
                // while this one runs.
                fragment.currentPositionButton.isEnabled = false
            }
            4 -> {
                val viewModel = target as MapViewModel
                LiveDataHelper.toggle(viewModel.toggleLiveData)
            }
            5 -> {
                // Mode 5 runs any function without arguments passed as target and ignores its
                // result.
                target as () -> Any?
                target.invoke()
            }
            6 -> {
                val fragment = target as ConnectionRequestFragment
                val searchRequest = fragment.getScreenViewModel().dateTime.requestParams.value
                val dateTime =
                    searchRequest?.dateTime ?: DateTime()
                val isForward = searchRequest?.isForward == true
                val dialog = DateTimePickerDialog(fragment.requireActivity(), ResultCallback(fragment, 8), dateTime, isForward)
                dialog.show()
            }
            7 -> {
                val fragment = target as TariffSearchFragment
                val options = LocationSearchConfiguration()
                // initialText stays null while no target location is set.
                options.initialText = fragment.viewModel.targetLocation.value?.name
                options.hint = fragment.requireContext().getString(de.talnolor.spf.R.string.haf_hint_target)
                options.requestFilter = fragment.searchState.filter
                val input = LocationSearchFragment()
                input.setTitle(fragment.requireContext().getString(de.talnolor.spf.R.string.haf_hint_target))
                input.setLocationSearchArgs(options, "tariffSearchInput", 1)
                (fragment.getNavigator() as ScreenNavigation).pushScreen(input, 7)
            }
            8 -> {
                val fragment = target as TaxiBookingDetailsFragment
                val builder = androidx.appcompat.app.AlertDialog.Builder(fragment.requireActivity())
                builder.setMessage(de.talnolor.spf.R.string.haf_xbook_cancel_taxi_booking_confirmation_message)
                // Only the positive button gets a listener tied to the fragment,
                // DialogButtonListener with mode 3. Back and cancel use shared listeners.
                builder.setPositiveButton(de.talnolor.spf.R.string.haf_xbook_cancel_taxi_booking, DialogButtonListener(fragment, 3))
                builder.setNegativeButton(de.talnolor.spf.R.string.haf_back, BackButtonListener)
                builder.setOnCancelListener(CancelListener)
                builder.show()
            }
            9 -> {
                val fragment = target as BookingScreen
                fragment.getBookingViewModel().refresh()
            }
            10 -> {
                val fragment = target as OptionsScreen
                // excluded is the inverse of the checkbox, so a checked box stores false before
                // applyOptions runs.
                fragment.options.excluded = !fragment.checkBox.isChecked
                fragment.applyOptions()
            }
            11 -> {
                val viewHolder = target as RadioOptionGroup
                // Clicks from any other view leave firstChecked unchanged. For either button it
                // takes firstButton's checked state.
                if (view === viewHolder.firstButton || view === viewHolder.secondButton)
                    viewHolder.firstChecked = viewHolder.firstButton.isChecked
            }
            12 -> {
                val viewModel = target as DatePickerDialog
                // The new DateTime is passed through adjust(15) before updateViews reads it into
                // the dialog.
                viewModel.dateTime = DateTime().also { it.adjust(15) }
                viewModel.updateViews()
            }
            13 -> {
                val viewModel = target as GroupToggleLayoutManager.ToggleAdapter
                viewModel.expanded = !viewModel.expanded
                // Only the adapter's last item is redrawn after the flag flips.
                viewModel.notifyItemChanged(viewModel.itemCount - 1)
                (viewModel.expandListener as ClusterExpandHandler?)?.onExpandChanged(viewModel.expanded)
                // Tracking fires only when the list opens, not when it collapses.
                if (viewModel.expanded) {
                    Webbug.trackEvent("tripplanner-overview-cluster-more-opened")
                }
            }
            14 -> {
                val viewModel = target as BottomNavigationBar
                // The tab is chosen by the tag on the clicked tab's view, so the clicked view must
                // be a BottomNavigationTab.
                viewModel.selectTab((view as BottomNavigationTab).tabView.tag, true, false)
            }
            15 -> {
                target as SelectionAdapter.ItemViewHolder
                // The item is found from the holder's current position in the outer adapter's
                // items, and only its value goes to the listener.
                target.outer.listener.onItemClick(target.outer.content.items[target.itemPosition()].value)
            }
            16 -> {
                val fragment = target as OptionsDialogs.OptionsDialog
                val activity = fragment.findOwner()
                // Nothing happens if the owner is not an OptionsHost or its callback is null.
                if (activity is OptionsHost) {
                    activity.callback?.onSelected(activity.selection)
                }
            }
            17 -> {
                val fragment = target as ActionScreen
                fragment.performAction(fragment.requireActivity(), fragment.getNavigator())
            }
            18 -> {
                val fragment = target as ErrorPresenter
                DatePickerDialog(
                    fragment.requireContext(),
                    DateTimeCallback(fragment, 15),
                    fragment.state.dateTime.value,
                    false
                ).show()
            }
            19 -> {
                val fragment = target as PermissionRequestScreen
                fragment.permissionHelper.request(
                    fragment.requireContext(), NavigationResultCallback(fragment, 12)
                )
            }
            20 -> {
                val viewModel = target as RequestViewModel
                val request = viewModel.currentParams.value
                request?.let {
                    // The search runs only when current params are set, and it gets true as its
                    // second argument.
                    viewModel.search(it, true)
                }
            }
            21 -> {
                val fragment = target as ConnectionOverviewFragment
                fragment.getOverviewViewModel().reload()
            }
            22 -> {
                val viewHolder = target as HeaderActions
                viewHolder.showOptions(false)
            }
            23 -> {
                val fragment = target as PermissionHintFragment
                val context = fragment.requireContext()
                AppUtils.openSystemPermissionSettingsForApp(
                    context
                )
            }
            24 -> ((target as TrainSearchShortcutScreen).getNavigator() as ScreenNavigation).navigate(TrainSearch)
            // Passing null to setText leaves the field empty, as TextView treats null text as
            // empty.
            25 -> (target as ErasableEditText).editText.setText(null)
            else -> {
                // Used for every mode not matched above, so any target that reaches this branch
                // must be a Navigator.
                val navigator = target as Navigator
                ScreenRequest.Builder().open(navigator)
            }
        }
    }
}
