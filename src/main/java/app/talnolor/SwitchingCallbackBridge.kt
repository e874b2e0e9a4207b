/*
 * Routes many callback interfaces to the single target given at construction, casting target to
 * the type each callback expects. kind picks the branch where one callback serves several targets,
 * as in attachCompleter and onDateTimeChanged. Callbacks with one use ignore kind. A target that
 * does not match the invoked callback's cast throws ClassCastException. The handlers cover camera
 * futures, window insets, a stop popup menu, map camera animation, back handling and location
 * suggestions.
 */
package app.talnolor

import android.graphics.drawable.Drawable
import android.os.RemoteException
import android.view.View
import androidx.camera.core.CameraX
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.tasks.OnCompleteListener
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.ShowStackMenuAction
import de.talnolor.data.Stop
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.googlemap.component.AnimationFinishListener
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.MapAnimationCallback
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationService
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.ui.takemethere.view.TakeMeThereView
import de.talnolor.utils.isItTrue
import de.talnolor.widget.SkippingOffsetLinearLayout
import java.util.ArrayList

class SwitchingCallbackBridge(val target: Any, val kind: Int) : CallbackToFutureAdapter.Resolver<Any?>,
    ShowStackMenuAction.ViewNavigationProvider, OnApplyWindowInsetsListener, AdapterFactory, OnCompleteListener<Any?>,
    LocationService.LastLocationCallback, OptionsAdapter.IconListener, StopMenuListener, DateTimeListener,
    TakeMeThereView.ItemClickListener, SubtitleProvider, ViewHost.Listener, MapCameraDelegate.UpdateListener,
    BackHandler {
    /**
     * The CameraFrame is closed whatever the task's outcome.
     */
    override fun onComplete(task: TaskResult) {
        val adapter = target as CameraFrame
        adapter.close()
    }

    /**
     * Kind 0 stores the completer on the StartStreamingFuture, which resolves it later. Any other
     * kind attaches a DispatchRunnable to CameraX's initialize future under INSTANCE_LOCK. The
     * shutdown step therefore runs on the default executor only after initialization finishes. The
     * returned strings are debug labels.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (kind) {
            0-> {
                val future = target as StartStreamingFuture
                future.completer = completer
                return "StartStreamingFuture[session=$future]"
            }
            else     -> {
                val cameraX = target as CameraX
                synchronized(CameraX.INSTANCE_LOCK) {
                    CameraX.sInitializeFuture.addListener(
                        DispatchRunnable(cameraX, completer, 2),
                        HciUtils.getDefaultExecutor()
                    )
                    return "CameraX shutdown"
                }
            }
        }
    }

    override fun createAdapter(entry: Any?): ListItem {
        val adapter = target as ConnectionPushFragment
        val pushEntry = entry as PushEntry?
        return PushEntryItem(adapter.requireContext(), pushEntry)
    }

    override fun onTakeMeThereItemClick(view: View, item: TakeMeThereItem) {
        val adapter = target as TakeMeThereHost
        adapter.locationInput.setLocation(item.location)
    }

    override fun onDateTimeChanged(date: DateTime?, departure: Boolean) {
        when (kind) {
            5      -> {
                val adapter = target as EventFilterFragment
                // Kind 5 sets the date directly on the view model. Any other kind uses postValue,
                // which is safe to call from a background thread.
                adapter.viewModel().setDateTime(date)
            }
            else   -> {
                val adapter = target as TariffSearchFragment
                adapter.viewModel.dateTime.postValue(date)
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val adapter = target as SkippingOffsetLinearLayout
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The system bar insets are copied into the layout. Drawing is skipped when there are no
        // insets or no foreground to paint.
        adapter.systemBarInsets.set(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        adapter.setWillNotDraw(systemBars == Insets.NONE || adapter.insetForeground == null)
        // A redraw is requested on the next animation frame. Returning CONSUMED stops the insets
        // from reaching child views.
        ViewCompat.postInvalidateOnAnimation(adapter)
        return WindowInsetsCompat.CONSUMED
    }

    override fun onIconChanged(drawable: Drawable?) {
        (target as IconViewModel).icon.postValue(drawable)
    }

    override fun getViewNavigation(): NavigationState = (target as StackScreen).viewNavigation

    override fun getSubtitle(): String = (target as TitledPanel).getPushSubtitle()

    /**
     * Builds the stop's action menu by inflating every action and then removing what does not
     * apply. Menu.removeItem ignores ids that are already gone, so overlapping removals are
     * harmless.
     */
    override fun showStopMenu(location: Stop, view: View) {
        val adapter = target as MyTrainFragment

        val popup = androidx.appcompat.widget.PopupMenu(adapter.requireContext(), view)

        popup.menuInflater.inflate(R.menu.haf_mytrain_actions, popup.menu)

        if (AppConfig.instance.isStopInfoMode()) {
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_departure)
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_arrival)
        } else {
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_info)
        }
        if (AppConfig.instance.isTakeAsStartHidden()) {
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_take_location_as_start)
        }

        if (MainConfig.instance.isFeederFetcherEnabled()) {
            // A time of -1 hides the matching feeder or fetcher item. Otherwise the plain arrival
            // or departure item is hidden in its place. For example, departureTime -1 with
            // arrivalTime 900 removes feeder and departure, keeping fetcher and arrival.
            if (location.departureTime == -1) {
                popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_feeder)
            } else {
                popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_arrival)
            }
            if (location.arrivalTime == -1) {
                popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_fetcher)
            } else {
                popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_departure)
            }
        } else {
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_feeder)
            popup.menu.removeItem(de.talnolor.spf.R.id.menu_show_fetcher)
        }

        popup.setOnMenuItemClickListener(StopMenuClickHandler(adapter, location, 4))
        popup.show()
    }

    /**
     * With no camera update, the fallback runs. Otherwise the camera animates and
     * AnimationFinishListener receives the current animation callback.
     */
    override fun onMapReady(update: CameraUpdateHandle?) {
        val adapter = target as GoogleMapComponent.CameraMove
        if (update != null) {
            val mapAnimationCallback: MapAnimationCallback? = adapter.animation.callback()
            val mapController = adapter.map
            val listener = AnimationFinishListener(adapter, mapAnimationCallback)
            try {
                mapController.delegate.animateCamera(update.wrapped, AnimationCallbackWrapper(listener))
            } catch (e: RemoteException) {
                // The checked RemoteException is rethrown wrapped, since this callback cannot
                // declare it.
                throw WrappedRemoteException(e)
            }
        } else {
            adapter.fallback.run()
        }
    }

    // Collapses the expanded map or closes the open overlay; returns false if there was nothing to close.
    override fun run(): Boolean {
        val adapter = target as ConnectionRequestScreen
        val mapComponent = adapter.mapComponent
        // Collapsing an expanded map takes priority over closing the overlay. The overlay is
        // closed only when it has content.
        if (mapComponent != null && isItTrue((mapComponent.viewModel as MapViewModel).mapExpanded.value)) {
            (mapComponent.viewModel as MapViewModel).expandMap(false)
        } else {
            val locationResultListener = adapter.overlayPanel
            if (locationResultListener != null && locationResultListener.content != null) {
                locationResultListener.close()
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Collects locations from the positioning and both options and wraps each in a LocationItem.
     * The list is presized through sizeOrDefault. postValue lets this run off the main thread.
     */
    override fun set(positioning: GeoPositioning?) {
        val adapter = target as LocationSuggestionViewModel
        val suggestions = adapter.suggestions
        val locations = PositionLocations.collect(positioning, adapter.primaryOption, adapter.secondaryOption)
        val collection = ArrayList<LocationItem>(
            CollectionUtils.sizeOrDefault(
                locations,
                10
            )
        )
        for (location in locations) {
            collection.add(LocationItem(location))
        }
        suggestions.postValue(collection)
    }
}
