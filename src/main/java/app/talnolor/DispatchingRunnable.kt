/*
 * Bundles many unrelated one-shot actions into one Runnable, so each can be handed to a handler or
 * thread as an object holding only a target, an argument and an integer kind. run() casts target
 * and argument to the types its branch expects, so a mismatched pair throws ClassCastException
 * when the runnable runs, not when it is built. An instance always takes the same branch, and
 * several branches schedule more work by posting to a handler or starting a thread.
 */
package app.talnolor

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.view.Surface
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.SurfaceViewImplementation
import androidx.core.util.Consumer
import androidx.lifecycle.MutableLiveData
import de.talnolor.android.TariffSearchActivity
import de.talnolor.app.menu.navigationactions.TariffSearch
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.IntervalPushAbo
import de.talnolor.data.JourneyPushAbo
import de.talnolor.data.Location
import de.talnolor.data.RegionPushAbo
import de.talnolor.data.callbacks.LoadDataCallback
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.home.view.HomeModuleOneFieldSearchView
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.UiUtils
import de.talnolor.utils.concurrency.runLocking
import de.talnolor.utils.livedata.Event
import java.util.Objects

/**
 * Runs one of several small actions on [target] and [argument], selected by [kind].
 */
public class DispatchingRunnable(private val target: Any?, private val argument: Any?, private val kind: Int) : Runnable {
    /**
     * Kinds 0 to 23 each have a branch; any other value, negative ones included, goes to the else
     * branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The use case's session config is recorded, the capture session is reset and its
                // config updated, and a new session opens only when controller.state equals 4.
                val controller = target as CameraController
                val event = argument as UseCase
                controller.debugLog("Use case $event RESET", null)
                // The key is name() followed by hashCode(), so a use case named Preview with hash
                // 42 is stored under Preview42.
                controller.useCaseAttachState.update(event.name() + event.hashCode(), event.sessionConfig)
                controller.resetCaptureSession(false)
                controller.updateCaptureSessionConfig()
                if (controller.state == 4) {
                    controller.openCaptureSession()
                }
            }
            1 -> {
                val session = target as CameraSession
                val event = argument as SessionEvent
                session.stateCallback.onClosed(event)
            }
            2 -> {
                val dirty = target as ResultSink
                val data = argument as ResultSource.Result
                dirty.deliver(data)
            }
            3 -> {
                val dirtySurfaceProcessor = target as SurfaceHandle.UpdateListener
                val dirtySurfaceRequest = argument as SurfaceHandle.Update
                dirtySurfaceProcessor.onUpdate(dirtySurfaceRequest)
            }
            4 -> {
                val cameraEffect = target as Consumer<SurfaceEvent>
                val surface = argument as Surface
                // The surface is wrapped in a SurfaceEvent with code 3 before reaching the
                // consumer.
                cameraEffect.accept(SurfaceEvent(3, surface))
            }
            5 -> {
                val dirtySessionConfigCoupler = target as ReleaseTracker
                val sessionConfig = argument as TrackedResource
                synchronized(dirtySessionConfigCoupler.lock) {
                    dirtySessionConfigCoupler.pending.remove(sessionConfig)
                    // Under the tracker's lock, when the last resource leaves, the completer is
                    // completed with null and then it and releaseFuture are cleared; if the set is
                    // empty here while the completer is already null, requireNonNull throws
                    // NullPointerException.
                    if (dirtySessionConfigCoupler.pending.isEmpty()) {
                        Objects.requireNonNull(dirtySessionConfigCoupler.releaseCompleter)
                        dirtySessionConfigCoupler.releaseCompleter.set(null)
                        dirtySessionConfigCoupler.releaseCompleter = null
                        dirtySessionConfigCoupler.releaseFuture = null
                    }
                }
            }
            6 -> {
                val implementation = target as SurfaceViewImplementation
                val surface = argument as SurfaceHandle
                val callback = implementation.mSurfaceRequestCallback
                // The previous request is cancelled before the new one and its resolution are
                // stored, and mWasSurfaceProvided is reset so tryToComplete judges the new request
                // afresh.
                callback.cancelPreviousRequest()
                callback.mSurfaceRequest = surface
                val resolution = surface.resolution
                callback.mTargetSize = resolution
                callback.mWasSurfaceProvided = false
                // If tryToComplete returns false, the holder is fixed to the requested width and
                // height and completion is left to a later surface creation, as the log says.
                if (!callback.tryToComplete()) {
                    CameraLogger.debug("SurfaceViewImpl", "Wait for new Surface creation.", null)
                    implementation.mSurfaceView.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight())
                }
            }
            7 -> {
                val listener = target as StrictModePolicy.Policy
                val info = argument as PolicyViolation
                listener.violationListener.onViolation(info)
            }
            8 -> {
                val wrapper = target as ResultForwarder
                val key = argument as String
                // The key is reported with a fresh empty list of capacity 0.
                wrapper.callback.onResult(key, ArrayList(0))
            }
            9 -> {
                val tariffSearchActivity = target as TariffSearchActivity
                val state = argument as SearchState
                // A state needing resolution that cannot be resolved shows an error toast and
                // finishes the activity; a resolvable one runs a LocationFilterTask on a new
                // thread; any other state goes into a new TariffSearchFragment.
                if (state.requiresResolution && !state.resolvable) {
                    UiUtils.showToast(tariffSearchActivity, tariffSearchActivity.getString(R.string.haf_error_caption), 1)
                    tariffSearchActivity.finish()
                } else if (state.requiresResolution) {
                    val runnable = TariffRequestResolver(state.requestParams)
                    val ui = TariffSearchResultHandler(tariffSearchActivity, tariffSearchActivity.screenNavigation, true, null, false)
                    val filterTask = LocationFilterTask(runnable, state, ui)
                    Thread(filterTask).start()
                } else {
                    val fragment = TariffSearchFragment()
                    fragment.updateState(state)
                    fragment.backPressedCallback.isEnabled = true
                    tariffSearchActivity.screenNavigation.showScreen(fragment, TariffSearch, 12)
                }
            }
            10 -> {
                val manager = target as ListenerHolder
                val listener = argument as Listener<*>?
                if (listener != null) {
                    manager.listeners.add(listener)
                }
            }
            11 -> {
                val holder = target as LocationCallbackHolder
                val activity = argument as Activity
                // The dialog is non-cancelable, so back and outside taps do not close it; it gets
                // a dismiss handler with the holder and code 0 and is stored in holder.dialog
                // before being shown.
                val builder = AlertDialog.Builder(activity)
                val title = activity.getString(R.string.haf_history_update_title)
                builder.setTitle(title)
                builder.setMessage(R.string.haf_history_update_text)
                val params = builder
                params.setCancelable(false)
                params.setOnDismissListener(DialogDismissHandler(holder, 0))
                holder.dialog = builder.create()
                holder.dialog.show()
            }
            12 -> {
                val handler = target as GoogleMapComponent.RunnableHandler
                // This local target shadows the class property for the rest of the branch.
                val target = argument as Runnable?
                target?.run()
                handler.executed = true
            }
            13 -> {
                val cA = target as FavoriteJourneysModule.JourneyClickHandler
                val cG = argument as ConnectionGroup
                val connection = cG.getConnection(0)
                // The connection counts as marked when it is flagged or has an extension. Its
                // group's request is passed.
                cA.outer.journeyInfoView.setConnection(cG.request, connection, -1, connection.marked || connection.extension != null, false, null, "HomeFavoriteJourneysJourneyInfo", null)
                FavoriteJourneysModule.showJourneyInfo(cA.outer, true, "")
            }
            14 -> {
                val requestFlow = target as HomeModuleOneFieldSearchView.SearchSubmitListener
                val state = argument as OptionsState
                val search = SearchLauncher.Builder()
                // The cast throws ClassCastException if the state is an OptionsState other than
                // SearchOptionsState.
                search.options = state as SearchOptionsState
                search.settings.setActive(true)
                search.launch(requestFlow.outer.navigation)
            }
            15 -> {
                val liveData = target as MutableLiveData<Event<Any?>>
                val data = argument
                // LiveData.setValue must be called on the main thread, so this kind has to run
                // there; every run wraps the argument in a new Event.
                liveData.setValue(Event(data))
            }
            16 -> {
                val callback = target as ListPresenter.ItemHandler
                val item = argument as ListItem
                val itemController = callback.outer.controller
                itemController.select(item)
                callback.outer.controller.refresh(item)
            }
            17 -> {
                val icmClientRawImpl = target as Context
                val callback = argument as LoadDataCallback
                DataLoader.loadData(icmClientRawImpl, callback)
            }
            18 -> {
                val type = target as NavigationEventListener
                val value = argument as NavigationEventType
                type.onEvent(value)
            }
            19 -> {
                val parent = target as PushAlertsScreen
                val connectionPushArgs = argument as ConnectionPushArgs
                // The runtime type of the subscription picks the deferred task code: connection
                // and journey subscriptions share 15, interval uses 14, region uses 16, and any
                // other type posts nothing.
                if (connectionPushArgs is ConnectionPushAbo || connectionPushArgs is JourneyPushAbo) {
                    parent.handler.post(DeferredTask(parent, 15))
                } else if (connectionPushArgs is IntervalPushAbo) {
                    parent.handler.post(DeferredTask(parent, 14))
                } else if (connectionPushArgs is RegionPushAbo) {
                    parent.handler.post(DeferredTask(parent, 16))
                }
            }
            20 -> {
                val frag = target as ConnectionPushFragment
                val connectionPush = argument as ConnectionPushArgs
                // The push is not handled here; an ActionRunnable with code 23 is posted and runs
                // later on the fragment's handler.
                frag.handler.post(ActionRunnable(frag, connectionPush, 23))
            }
            21 -> {
                val viewModel = target as RssAboViewModel
                val rssChannelId = argument as String
                // The !! throws NullPointerException if rssAbos has no value yet.
                val items = viewModel.rssAbos.value!!
                // Every entry whose channel pushId equals the id is handled, so duplicate matches
                // repeat removal and reload.
                for (vm in items) {
                    if (rssChannelId == vm.channel.pushId) {
                        try {
                            // A new subscription is created only after the old one was removed,
                            // and stored under the manager's mutex through runLocking; a null from
                            // createAbo stores nothing.
                            if (RssPushManager.instance.store.removeAbo(rssChannelId)) {
                                val manager = RssPushManager.instance
                                val application = viewModel.getApplication<Application>()
                                val channel = vm.channel
                                val abo = manager.createAbo(application, channel)
                                if (abo != null) {
                                    runLocking(manager.mutex, StoreAboTask(manager, channel, abo))
                                }
                            }
                        } catch (ex: Exception) {
                            // Exceptions are printed and swallowed, so one failing match does not
                            // stop the loop.
                            ex.printStackTrace()
                        } finally {
                            // In finally, so the view model reloads after each match whether
                            // removal succeeded, returned false or threw.
                            viewModel.reload(false)
                        }
                    }
                }
            }
            22 -> {
                val screen = target as ConnectionDetailsScreen.PushSetupCallback
                val progressDialog = argument as ProgressDialog
                val context = screen.outer.requireContext()
                val alertText = context.getString(R.string.haf_pushdialog_set_connection_alert)
                // The caller supplies the progress dialog; only its message is set here before
                // showing.
                progressDialog.setMessage(alertText)
                progressDialog.show()
            }
            23 -> {
                val osActivity = target as ErrorDialogView
                val message = argument as CharSequence
                // Builds a cancelable error dialog titled with the error caption; cancel goes to
                // DialogCancelHandler with code 2 and the back button to DialogButtonHandler with
                // code 7.
                val builder = AlertDialog.Builder(osActivity.getContext())
                val title = osActivity.getResources().getString(R.string.haf_error_caption)
                val params = builder
                params.setTitle(title)
                params.setMessage(message)
                params.setCancelable(true)
                params.setOnCancelListener(DialogCancelHandler(osActivity, 2))
                builder.setPositiveButton(R.string.haf_back, DialogButtonHandler(osActivity, 7))
                val dialog = builder.create()
                // The container's views are removed before the dialog is shown; a null
                // contentContainer skips the removal.
                osActivity.contentContainer?.removeAllViews()

                dialog.show()
            }
            else -> {
                // Every kind without its own branch lands here, so any unlisted kind needs a
                // LocationSelectionListener target.
                val callback = target as LocationSelection.LocationSelectionListener
                val location = argument as Location
                callback.owner.controller.selectLocation(location)
            }
        }
    }
}
