/*
 * Implements many unrelated callback interfaces and sends each callback to the single target
 * object given at construction, casting target to the type that callback needs. For callbacks
 * shared by several screens, kind chooses the branch and therefore the cast. Callbacks with one
 * use ignore kind. If target does not match the cast of the callback being invoked, a
 * ClassCastException is thrown. The bridge holds no state of its own beyond target and kind.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.app.menu.actions.ShowEmergencyMenuAction
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.Location
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.location.stationtable.StationTableOverviewOptions
import de.talnolor.maps.floorchooser.FloorChooser
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationService
import de.talnolor.spf.R
import de.talnolor.tracking.Webbug
import kotlinx.coroutines.launch

class MultiCallbackBridge(val target: Any, val kind: Int) : CallbackToFutureAdapter.Resolver<Any?>,
    GoogleMapWrapper.TapListener, LocationPickListener, StationTableOverviewOptions.LocationSelectionListener,
    OptionsAdapter.MapSelectionListener, FloorChooser.Listener, ConfirmationDialog.Listener, AdapterFactory,
    ShowEmergencyMenuAction.ContextProvider, DateTimeListener, LocationService.LastLocationCallback,
    PopupMenu.OnMenuItemClickListener, NearbyAdapter.LocationCallback, SubtitleProvider {
    override fun onLocationSelected(location: Location?) {
        val adapter = target as StationTableScreen
        adapter.applyLocation(location)
    }

    /**
     * Kind 0 hands the completer to a CaptureOptionsTask and runs it on the control's executor, so
     * the future resolves when that task completes it. Any other kind stores the completer on the
     * DeferrableSurfaceHandle. The returned string is used as the future's debug label.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (kind) {
            0-> {
                val control = target as CaptureRequestControl
                control.executor.execute(CaptureOptionsTask(control, completer, 2))
                return "clearCaptureRequestOptions"
            }
            else -> {
                val adapter = target as DeferrableSurfaceHandle
                // The write happens under adapter.lock, so any code that reads
                // terminationCompleter while holding the same lock sees a consistent value.
                synchronized(adapter.lock) { adapter.terminationCompleter = completer }
                return "DeferrableSurface-termination($adapter)"
            }
        }
    }

    /**
     * A null map is ignored. A map that can be downloaded but is not downloaded yet is queued for
     * download. Any other map goes to the adapter's mapSelectionListener, if one is set.
     */
    override fun onMapSelected(networkMap: NetworkMap?) {
        val adapter = target as OptionsAdapter
        if (networkMap == null) {
            return
        }

        if (networkMap.isDownloadable() && !networkMap.isDownloaded()) {
            val downloadListener = adapter.downloadBridge.downloadListener
            // The map is queued only when a download listener exists and its owner's downloads
            // list does not already hold the map, so a repeated press does not queue it twice.
            if (!(downloadListener == null || downloadListener.owner.downloads.contains(networkMap))) {
                val downloads = downloadListener.owner
                // The progress entry starts at 0 and listeners are told before the map joins the
                // list. start() runs only when no run is active, so a map added during a run is
                // picked up by that same run.
                downloads.progress[networkMap.id] = 0
                for (listener in downloads.listeners) {
                    listener.onProgressChanged(downloads.progress)
                }
                downloads.downloads.add(networkMap)

                if (!downloads.running) {
                    downloads.start()
                }
            }
            // This event is tracked on every such press, even when the map was already queued or
            // no listener exists.
            Webbug.trackEvent("networkmap-download-pressed")
        } else {
            val mapSelectionListener = adapter.mapSelectionListener
            if (mapSelectionListener != null) {
                mapSelectionListener.onMapSelected(networkMap)
            }
        }
    }

    /**
     * Kind 14 passes the location on to the NearbyAdapter's listener, which must itself be a
     * MultiCallbackBridge for the cast to succeed. Any other kind publishes the location string as
     * a fragment result.
     */
    override fun onNearbyLocation(location: Location) {
        when (kind) {
            14-> {
                val callback = (target as NearbyAdapter).listener
                if (callback != null) {
                    (callback as MultiCallbackBridge).onNearbyLocation(location)
                }
            }
            else ->{
                val adapter = target as NearbyLocationsFragment
                val bundle = Bundle()
                bundle.putString("NearbyLocationsScreen.RESULT_LOCATION", location.locationAsString)
                // The result key is read from the fragment arguments. If ARG_REQUEST_KEY is
                // missing, it falls back to an empty key.
                FragmentResultManager.instance.setResult(adapter.requireArguments().getString("ARG_REQUEST_KEY", ""), bundle)
            }
        }
    }

    override fun createAdapter(entry: Any?): ListItem {
        val adapter = target as ConnectionPushFragment
        val pushEntry = entry as PushEntry?
        return PushEntryItem(adapter.requireContext(), pushEntry)
    }

    override fun onGoogleMapTapped(point: LatLng?) {
        GoogleMapComponent.handleTap(target as GoogleMapComponent, point)
    }

    /**
     * Kind 8 launches a SelectionUpdateJob in the view model's scope, so the update runs in a
     * coroutine tied to that view model. Any other kind updates the controller's owner in place.
     */
    override fun onDateTimeChanged(date: DateTime?, departure: Boolean) {
        when (kind) {
            8-> {
                val adapter = target as DateTimeOptionsFragment
                val viewModel = adapter.viewModel()
                val selection = DateTimeSelection(date, departure)
                viewModel.viewModelScope.launch(block = SelectionUpdateJob(viewModel, selection, null))
            }
            else   -> {
                val adapter = target as DateTimeController.PickCallback
                // The order matters: the departure flag is set before the date, then the owner
                // refreshes, and only then are listeners told with scope ANY.
                adapter.owner.options.update(departure)
                adapter.owner.setDateTime(date)
                adapter.owner.refresh()
                adapter.owner.listener?.onRefresh(RefreshListener.Scope.ANY)
            }
        }
    }

    override fun getContext(): Context {
        val adapter = target as DialRequestScreen
        return adapter.requireContext()
    }

    override fun onRefreshRequested(confirmed: Boolean, which: Int) {
        when (kind) {
            // In every branch nothing happens unless confirmed.
            3  -> {
                val adapter = target as ListBinding
                if (confirmed) {
                    // The flag is set before handleBackAction runs, so the handler treats this
                    // back action as already confirmed.
                    adapter.backConfirmed = true
                    adapter.handleBackAction()
                }
            }
            15 -> {
                val adapter = target as TicketFragment
                if (confirmed) {
                    val listModel = adapter.listModel
                    // Only entries that match ItemPredicates.isSelected are visited. The data of
                    // each match is deleted from the filter's source list.
                    val selected = FilteredItems(
                        listModel.entries,
                        ItemPredicates.isSelected
                    )
                    for (item in selected.matches()) {
                        selected.source.delete(item.data)
                    }
                }
            }
            else   -> {
                val adapter = target as NetworkMapSettingsFragment
                if (confirmed) {
                    ((CoreHelpers.lookup("NETWORKMAPLIST") as NetworkMapStore)).clear()
                    CoreHelpers.resetAll()
                    SavedConnections.historyStore().reset()
                    SavedConnections.favoriteStore().reset()
                    SavedConnections.requestStore().reset()
                    TakeMeThereStore.getInstance().reload()
                    adapter.requireActivity().recreate()
                }
            }
        }
    }

    /**
     * Only the delete-ticket item is handled. Any other item returns false so other handlers can
     * process it. Deleting first shows a confirmation dialog backed by ActionDispatcher kind 16.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val adapter = target as TicketWebScreen.TicketViewHolder
        if (menuItem.itemId != R.id.ticketweb_menu_del_ticket_button) return false
        val dispatcher = ActionDispatcher(adapter, 16)
        val confirmation = ConfirmationDialog(adapter.owner.hostContext, dispatcher, R.string.haf_ticket_remove_confirm, 0)
        confirmation.dialog.show()
        return true
    }
    /**
     * A null positioning only navigates back. Otherwise the coordinates are stored under END_USAGE
     * first, so the previous screen can read them after goBack.
     */
    override fun set(positioning: GeoPositioning?) {
        val adapter = target as UsageEndScreen
        if (positioning == null) {
            (adapter.navigation() as ScreenNavigation).goBack()
        } else {
            adapter.viewModelLazy.value
                .putLocation("END_USAGE", Coordinates(positioning.latitudeDouble, positioning.longitudeDouble))
            (adapter.navigation() as ScreenNavigation).goBack()
        }
    }

    override fun getSubtitle(): String = (target as TitledPanel).getPushSubtitle()
}
