/*
 * Picks one of many UI actions by the integer `kind` and casts the untyped `target` to the type
 * that action needs. Each branch works only on its own target: it may rebuild toolbar items from
 * menu providers, sync the drawer, title and up arrow with the screen stack, swap an event map for
 * its list, rebuild a filtered station list, label a date/time button or start a contact picker,
 * among others. Nothing is kept between runs except the `target` and `kind` fixed at construction.
 * Any `kind` without its own branch treats `target` as a mutable collection of Runnables and hands
 * it to `runAndRemoveAll`.
 */
package app.talnolor

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.RemoteException
import android.provider.ContactsContract
import android.text.Html
import android.text.TextUtils

import android.view.View
import androidx.appcompat.view.SupportMenuInflater

import de.talnolor.app.MainConfig
import de.talnolor.app.menu.TalnolorDrawerProvider
import de.talnolor.app.menu.NavigationActionProvider
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.Location
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.haconmap.component.HaconMapComponent
import de.talnolor.spf.R
import de.talnolor.tracking.Webbug
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.ui.view.BufferedSwipeRefreshLayout
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.StringUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.extension.runAndRemoveAll

import java.util.Collections

/**
 * Runs one of several UI actions on [target]; [kind] selects the action.
 */
class DispatchRunnable3(private val target: Any?, private val kind: Int) : Runnable {

    /**
     * Every cast is unchecked, so a `target` whose type does not match its `kind` fails with a
     * ClassCastException, and a null target fails the cast as well.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Items added by providers on the previous run are removed first, so the providers
                // below add fresh items instead of duplicating them.
                val toolbar = target as MenuHostToolbar
                for (item in toolbar.mProvidedMenuItems) {
                    toolbar.menu.removeItem(item.itemId)
                }
                // Snapshot taken before the providers run; subtracting it afterwards leaves only
                // what the providers added.
                val oldItems = toolbar.currentMenuItems
                val helper = toolbar.mMenuHostHelper
                val menu = toolbar.menu
                val inflater = SupportMenuInflater(toolbar.context)
                for (provider in helper.mMenuProviders) {
                    provider.onCreateMenu(menu, inflater)
                }
                val newItems = toolbar.currentMenuItems
                // Example: the toolbar holds A and B, and the providers add C and D, so newItems
                // becomes {C, D}; storing it lets the next run remove exactly those.
                newItems.removeAll(oldItems)
                toolbar.mProvidedMenuItems = newItems
            }
            1 -> DeferredActionHost.runDeferredAction(target as DeferredActionHost)
            2 -> {
                val activity = target as NavigationActivity
                var screen = activity.screenStack.screenAt(ScreenLayout.Slot.MAIN)
                val detailsScreen = activity.screenStack.screenAt(ScreenLayout.Slot.DETAILS)
                // The screen in the MAIN slot is preferred, and the DETAILS slot is only a
                // fallback when MAIN is empty.
                if (screen == null) {
                    screen = detailsScreen
                }
                val manager = activity.drawerManager
                // With a drawer manager the title goes to the drawer; without one, the activity
                // title and the action bar's up arrow are set directly.
                if (manager != null) {
                    manager.setActiveItem(activity.screenStack.current.tag)
                    if (screen != null && !screen.showsDialog) {
                        // Screens shown as dialogs leave the title untouched; otherwise the title
                        // is the screen's only when NAV_VIEW_TITLE_IN_AB is on, and null when it
                        // is off.
                        manager.setTitle(if (FeatureConfig.instance.getBoolean("NAV_VIEW_TITLE_IN_AB", false)) screen.title else null)
                    }
                } else {
                    var title: String? = null
                    if (screen != null && !screen.showsDialog && FeatureConfig.instance.getBoolean("NAV_VIEW_TITLE_IN_AB", false)) {
                        title = screen.title
                    }
                    // A null or empty title falls back to the title of the navigation action for
                    // the current tag, and if there is no such action the activity title stays as
                    // it was.
                    if (!TextUtils.isEmpty(title)) {
                        activity.setTitle(title)
                    } else {
                        val action = NavigationActionProvider.getAction(activity.screenStack.current.tag)
                        if (action != null) {
                            activity.setTitle(action.title)
                        }
                    }
                    val actionBar = activity.supportActionBar
                    if (actionBar != null && activity.menuProvider != null) {
                        // The up arrow is shown only when more than one screen is stacked, e.g.
                        // depth 2 shows it and depth 1 hides it; it is skipped when there is no
                        // menu provider.
                        actionBar.setDisplayHomeAsUpEnabled(activity.screenStack.depth() > 1)
                    }
                }
                // Runs in both the drawer and the non-drawer case, so the menu provider always
                // learns the current tag.
                val provider = activity.menuProvider
                provider?.onItemSelected(activity, activity.screenStack.current.tag)
            }
            3 -> TalnolorDrawerProvider.refreshDrawer(target as TalnolorDrawerProvider)
            4 -> {
                val screen = target as EventOverviewScreen
                // The map view is hidden and the list shown, so the list replaces the map.
                screen.mapView?.visibility = View.GONE
                val mapScreen = screen.mapScreen
                if (mapScreen != null) {
                    // The map fragment is removed through the child fragment manager; commit
                    // schedules the removal rather than running it at once.
                    val transaction = screen.childFragmentManager.beginTransaction()
                    transaction.remove(mapScreen)
                    transaction.commit()
                }
                screen.listLayout?.visibility = View.VISIBLE
                // The flag is cleared before the list refresh, so the refresh and any later check
                // see list mode.
                screen.showingMap = false
                screen.refreshList()
                Webbug.trackScreen(screen.requireActivity(), "events-main-list")
            }
            5 -> (target as WebContentScreen).webView?.reload()
            6 -> {
                val handle = target as MapObjectHandle
                // A RemoteException from the delegate is rethrown as WrappedRemoteException, so
                // callers only see that type.
                try {
                    handle.delegate.remove()
                } catch (e: RemoteException) {
                    throw WrappedRemoteException(e)
                }
            }
            7 -> HaconMapComponent.applyUpdate(target as MapUpdate)
            8 -> {
                val adapter = target as StationListAdapter
                // The visible list is rebuilt from scratch on every run.
                adapter.visibleItems.clear()
                // A non-negative productFilter filters the full station list, and a negative one
                // shows favourite stations instead.
                if (adapter.productFilter >= 0) {
                    for (i in 0 until adapter.locations.size) {
                        val location = adapter.locations[i]
                        val filter = adapter.productFilter
                        // Filter 0 accepts every location; a positive filter needs a shared bit,
                        // e.g. filter 0b0100 with mask 0b0110 gives 0b0100 and is accepted, while
                        // mask 0b0011 gives 0 and is skipped.
                        if (filter == 0 || filter > 0 && (location.productMask and adapter.productFilter) != 0) {
                            // items is read by the same index as locations, and an accepted
                            // location with no item at that index adds nothing.
                            if (adapter.items.size > i) {
                                val item = adapter.items[i]
                                item.applyProductFilter(adapter.productFilter)
                                // With reverseOrder each item is put first, so the visible list
                                // ends up in the opposite order from locations.
                                if (adapter.reverseOrder) {
                                    adapter.visibleItems.add(0, item)
                                } else {
                                    adapter.visibleItems.add(item)
                                }
                            }
                            // Stops at 15 visible items; the check runs only after an accepted
                            // location.
                            if (adapter.visibleItems.size >= 15) {
                                break
                            }
                        }
                    }
                } else {
                    val favoriteStations = LocationUtils.getFavoriteStations()
                    val position = adapter.currentPosition
                    // Favourites are sorted by distance from the current position only when one is
                    // known; otherwise their stored order is kept.
                    if (position != null) {
                        Collections.sort(favoriteStations, LocationUtils.DistanceComparator(position))
                    }
                    // Caps the favourites at 15, e.g. 20 favourites give 15 items and 4 give 4.
                    val count = Math.min(15, favoriteStations.size)
                    for (i in 0 until count) {
                        val item = StationListItem(adapter.context, adapter.lifecycleOwner, favoriteStations[i] as Location, adapter.listener)
                        // Favourites are built with filter 0, the same value that accepts every
                        // location in the filtered branch.
                        item.applyProductFilter(0)
                        if (adapter.reverseOrder) {
                            adapter.visibleItems.add(0, item)
                        } else {
                            adapter.visibleItems.add(item)
                        }
                    }
                }
                // A single full-change notification covers the whole rebuild.
                adapter.notifyDataSetChanged()
            }
            // Only stops the refresh indicator; a null layout is skipped.
            9 -> (target as SwipeRefreshScreen.RefreshListener).screen.swipeRefreshLayout?.isRefreshing = false
            10 -> (target as DeferredRefresher).refresh(true)
            11 -> {
                for (task in (target as ProgressTaskGroup).tasks) {
                    // Every task in the group goes back to NOT_STARTED with a null second
                    // argument.
                    task.updateState(ProgressTask.State.NOT_STARTED, null)
                }
            }
            12 -> {
                val controller = target as DateTimeButtonController
                val view = controller.fragment.view
                // The button is looked up again only while the fragment has a view; otherwise the
                // reference held earlier is kept.
                if (view != null) {
                    controller.dateTimeButton = view.findViewById(R.id.button_datetime)
                }
                // The click listener is set before the label, and both steps are skipped when no
                // button is known.
                controller.dateTimeButton?.setOnClickListener(controller.DateTimeClickListener())
                val button = controller.dateTimeButton
                if (button != null) {
                    val direction = if (controller.requestParams.isDeparture) {
                        controller.context.getString(R.string.haf_departure_short)
                    } else {
                        controller.context.getString(R.string.haf_arrival_short)
                    }
                    val time = controller.timeProvider.getSelectedTime()
                    val text: String
                    val description: String
                    // A null selected time stands for "now": the label uses the now format and the
                    // description gets only the time prefix and the word for now.
                    if (time != null) {
                        val niceDate = StringUtils.getNiceDate(controller.context, time, false, true,
                                if (controller.shortDateFormat) DateFormatType.SHORT else DateFormatType.NORMAL)
                        val niceTime = StringUtils.getNiceTime(controller.context, time)
                        text = controller.context.getString(R.string.haf_datetime_arrdep_format, direction, niceDate, niceTime)
                        // The spoken description is built apart from the visible text, using the
                        // DESCRIPTION date format in place of SHORT or NORMAL.
                        description = controller.context.getString(R.string.haf_descr_date_prefix) + " " +
                                StringUtils.getNiceDate(controller.context, time, false, true, DateFormatType.DESCRIPTION) + " " +
                                controller.context.getString(R.string.haf_descr_time_prefix) + " " + niceTime
                    } else {
                        val context = controller.context
                        text = context.getString(R.string.haf_now_arrdep_format, direction,
                                context.getString(R.string.haf_date_now))
                        description = controller.context.getString(R.string.haf_descr_time_prefix) + " " +
                                controller.context.getString(R.string.haf_date_now)
                    }
                    // The text is parsed as HTML, so any markup in it becomes styled spans rather
                    // than literal tags.
                    val spanned = Html.fromHtml(text)
                    button.setText(spanned)
                    val context = controller.context
                    // The content description joins the departure or arrival word with the
                    // description built above.
                    button.contentDescription = context.getString(R.string.haf_descr_datetime_arrdep_format,
                            context.getString(if (controller.requestParams.isDeparture) R.string.haf_descr_dep else R.string.haf_descr_arr),
                            description)
                }
            }
            13 -> (target as TariffScreen).tariffScreenViewModel.tariffLoader.reload()
            14 -> {
                val screen = target as OverviewScreen
                (screen.navigation() as ScreenNavigation).goBack()
            }
            15 -> {
                val screen = target as ProgressScreen
                // The dialog is only created and stored here, not shown; cancelling it is routed
                // to a DispatchCancelListener with the screen and 1.
                val dialog = ProgressDialog(screen.context)
                screen.progressDialog = dialog
                dialog.setOnCancelListener(DispatchCancelListener(screen, 1))
            }
            16 -> (target as ConnectionScreen).reloadContent()
            17 -> {
                val screen = target as ConnectionRequestScreen
                val viewModel = screen.requestViewModel
                // The last request is cleared from history only when request history is enabled;
                // the parameters are then reset to nulls before going back.
                if (MainConfig.instance.isRequestHistoryEnabled()) {
                    RequestHistory.getInstance().setLastRequest(null)
                }
                viewModel.setRequestParams(ConnectionRequestParams(null, null))
                screen.parentScreen?.handleBackAction()
            }
            18 -> (target as DeferredUpdateScreen).refreshContent()
            19 -> {
                val screen = target as SettingsScreen
                screen.trackAction("restore-defaults")
                // Confirming the reset question is routed to a DispatchCallback with the screen
                // and 18.
                val callback = DispatchCallback(screen, 18)
                ConfirmationDialog(screen.requireContext(), callback, R.string.haf_settings_reset_question, 0).dialog.show()
            }
            20 -> (target as ProgressDialog).dismiss()
            21 -> {
                val screen = target as TakeMeThereEditScreen
                Webbug.trackEvent("takemethere-contact-pressed")
                val controller = screen.controller
                // Without the contacts permission a snackbar is shown instead of the picker.
                if (controller.contactsPermission.areAllPermissionsGranted()) {
                    val intent = Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI)
                    val listener = controller.ContactPickedListener()
                    // The result listener is registered before the picker starts; if no activity
                    // can handle the PICK intent, it is removed again so it does not linger.
                    controller.activityHost.addOnActivityResultListener(listener)
                    try {
                        controller.activityHost.startActivityForResult(intent, 555)
                    } catch (e: ActivityNotFoundException) {
                        controller.activityHost.removeOnActivityResultListener(listener)
                    }
                } else {
                    controller.showPermissionSnackbar(R.string.haf_permission_contacts_snackbar,
                            R.string.haf_permission_contacts_snackbar_action)
                }
            }
            22 -> {
                val controller = target as TakeMeThereItemController
                // Order: the stored item is deleted, then the listener is told with the item, then
                // the controller is dismissed.
                TakeMeThereStore.getInstance().deleteItem(controller.state.storedItem)
                controller.itemListener.onItemRemoved(controller.state.item)
                controller.dismiss()
            }
            23 -> {
                val model = target as TakeMeThereListModel
                // observeForever ties the observer to no lifecycle, so it stays attached until it
                // is removed explicitly.
                model.entries.observeForever(ObserverDispatcher(model, 28))
            }
            24 -> {
                val layout = target as BufferedSwipeRefreshLayout
                // Applies the buffered refresh state to the visible indicator.
                layout.isRefreshing = layout.bufferedRefreshing
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val actions = target as MutableCollection<Runnable>
                actions.runAndRemoveAll()
            }
        }
    }
}
