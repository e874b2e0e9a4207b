/*
 * Runs one deferred action chosen by an integer code, casting the untyped target and argument to
 * the types that code expects before calling into them. The codes cover several areas: camera
 * use-case detach and update, capture session teardown, CameraX shutdown and surface handling, and
 * UI work such as dialogs, navigation, permission requests, push unregistration, location lookup
 * and menu updates. Apart from the objects passed in, the runnable holds no state. Whoever builds
 * it must pair each code with matching target and argument types, or the cast in that branch
 * fails.
 */
package app.talnolor

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraX
import androidx.camera.view.PreviewView
import androidx.camera.view.TextureViewImplementation
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import de.talnolor.android.DialogHost
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.navigationactions.OnTime
import de.talnolor.app.menu.navigationactions.Push
import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.positioning.ILocationServiceListener
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.ui.planner.screen.PlannerScreen
import de.talnolor.ui.view.DisableableViewPager
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.concurrency.runLocking
import java.util.Arrays
import java.util.Objects
import java.util.regex.Pattern

/**
 * Runs one of several deferred actions, selected by [action], on [target] with [argument].
 */
class ActionRunnable(val target: Any?, val argument: Any?, val action: Int) : Runnable {

    /**
     * Needed because generic casts such as the one to Collection<UseCase> cannot be checked at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // A target or argument of the wrong type throws ClassCastException at that branch's cast.
        // Any code not matched below falls into the final branch, which expects a nearby-locations
        // listener.
        when (action) {
            0 -> (target as ResultListeners).dispatch(argument)
            1 -> {
                val camera = target as CameraController
                val useCases = argument as Collection<UseCase>
                val detachedUseCases = ArrayList<UseCase>()
                // Use cases are keyed by name plus hashCode, e.g. name "Preview" with hash 42
                // gives "Preview42"; only use cases whose key is attached are removed and
                // collected.
                for (useCase in useCases) {
                    if (camera.repository.isAttached(useCase.name() + useCase.hashCode())) {
                        val repository = camera.repository
                        val key = useCase.name() + useCase.hashCode()
                        repository.useCaseInfo.remove(key)
                        detachedUseCases.add(useCase)
                    }
                }
                // If none of the given use cases were attached, nothing is logged and the session
                // is left untouched.
                if (!detachedUseCases.isEmpty()) {
                    camera.debugLog("Use cases [" + TextUtils.join(", ", detachedUseCases) + "] now DETACHED for camera", null)
                    // The loop stops at the first preview use case; requireNonNull throws if
                    // cameraControl is null at that point.
                    for (useCase in detachedUseCases) {
                        if (useCase is PreviewUseCase) {
                            Objects.requireNonNull(camera.cameraControl)
                            break
                        }
                    }
                    // The session config is updated after the removals, so the emptiness check
                    // below sees the remaining use cases.
                    camera.updateCaptureSessionConfig()

                    // Close camera if no remaining UseCases
                    if (camera.repository.attachedConfigs().isEmpty()) {
                        // Teardown order: control reset, capture session reset, control
                        // deactivated, then a fresh CameraState before the state-specific close.
                        camera.cameraControl.reset()
                        camera.resetCaptureSession(false)
                        camera.cameraControl.setActive(false)
                        camera.cameraState = CameraState()
                        camera.debugLog("Closing camera.", null)
                        // State 1 requires no open device and moves to 1; states 2 and 5 go to 5
                        // and finish closing only when the release callback returned true; state 3
                        // goes to 5 and closes the camera; any other state is only logged.
                        when (CameraStateCode.ordinalOf(camera.state)) {
                            1 -> {
                                TalnolorUtils.checkState(camera.cameraDevice == null, null)
                                camera.moveToState(1)
                            }
                            2, 5 -> {
                                val isReleaseToPool: Boolean = camera.releaseCallback.release()
                                camera.moveToState(5)
                                if (isReleaseToPool) {
                                    TalnolorUtils.checkState(camera.isSessionCloseComplete(), null)
                                    camera.finishClose()
                                }
                            }
                            3 -> {
                                camera.moveToState(5)
                                camera.closeCamera(false)
                            }
                            else -> camera.debugLog("close() ignored due to being in state: " + CameraStateName.nameOf(camera.state), null)
                        }
                    } else {
                        // Use cases remain, so the config is refreshed and the session reset; a
                        // new capture session is opened only while the state is 4.
                        camera.refreshSessionConfig()
                        camera.resetCaptureSession(false)
                        if (camera.state == 4) {
                            camera.openCaptureSession()
                        }
                    }
                }
            }
            2 -> {
                val camera = target as CameraController
                val useCase = argument as UseCase
                camera.debugLog("Use case $useCase UPDATED", null)
                // Uses the same name-plus-hashCode key as detaching, then refreshes the combined
                // session config.
                camera.repository.update(useCase.name() + useCase.hashCode(), useCase.sessionConfig)
                camera.refreshSessionConfig()
            }
            3 -> {
                val session = target as CameraSession
                val sessionEvent = argument as SessionEvent
                val registry = session.registry
                // Both lists are changed under the registry lock; the session callbacks below run
                // after the lock is released, onSessionFinished before onClosed.
                synchronized(registry.lock) {
                    registry.activeSessions.remove(session)
                    registry.closingSessions.remove(session)
                }
                session.onSessionFinished(sessionEvent)
                session.stateCallback.onClosed(sessionEvent)
            }
            4 -> {
                val cameraX = target as CameraX
                val completer = argument as CallbackToFutureAdapter.Completer<Any?>
                // When mSchedulerThread is null there is no scheduler thread to stop; the completer is set either way.
                if (cameraX.mSchedulerThread != null) {
                    val executor = cameraX.mCameraExecutor
                    if (executor is ShutdownAwareExecutor) {
                        // Under the executor's lock, the isShutdown check keeps shutdown from
                        // being called again on an already stopped service.
                        synchronized(executor.lock) {
                            if (!executor.service.isShutdown) {
                                executor.service.shutdown()
                            }
                        }
                    }
                    // The scheduler thread is quit only after the camera executor has been asked
                    // to shut down.
                    cameraX.mSchedulerThread.quit()
                }
                // Completing with null signals the waiting future whether or not there was
                // anything to stop.
                completer.set(null)
            }
            5 -> {
                val callback = target as CameraCallback
                val listener = argument as ListenerRegistry.Listener
                // Hands the callback to the registered listener.
                listener.onResult(callback)
            }
            6 -> {
                val provider = target as PreviewView.SurfaceProvider
                val request = argument as SurfaceHandle
                (provider.previewView.mSurfaceProvider as PreviewView.SurfaceProvider).onSurfaceRequested(request)
            }
            7 -> {
                val view = target as TextureViewImplementation
                val request = argument as SurfaceHandle
                val current = view.mSurfaceRequest
                // This is a reference comparison: the request and its release future are cleared
                // only when the finished request is the one currently held, so a newer request survives.
                if (current != null && current === request) {
                    view.mSurfaceRequest = null
                    view.mSurfaceReleaseFuture = null
                }
                val listener = view.mOnSurfaceNotInUseListener
                // The listener fires at most once; it is cleared right after the call.
                if (listener != null) {
                    listener.onSurfaceNotInUse()
                    view.mOnSurfaceNotInUseListener = null
                }
            }
            8 -> {
                val host = target as DialogHost
                val builder = argument as AlertDialog.Builder
                // The created dialog is stored on the host before it is shown.
                val dialog = builder.create()
                host.dialog = dialog
                dialog.show()
            }
            9 -> {
                val holder = target as ListenerHolder
                val title = argument as String
                // The URL comes from the INFO_URL property, formatted against the holder; the
                // title argument is passed through as given.
                val screen = WebContentScreen.create(
                    UrlFormatter.format(holder, MainConfig.instance.properties.getString("INFO_URL", "")),
                    holder.getString(R.string.haf_livemap_ontime),
                    title
                )
                holder.screenNavigation.navigate(screen, OnTime, 12)
            }
            10 -> {
                val requester = target as PermissionRequester
                val permissions = argument as List<String>
                requester.host.requestPermissionsCompat(
                    permissions.toTypedArray(),
                    Arrays.hashCode(requester.permissionSet.getManagedPermissions()) and 0xff
                )
            }
            11 -> {
                val callback = target as LocationCallbackHolder.LoadCallback
                val locations = argument as List<Any?>
                // The locations are stored first; only then is the failure flag written, as the
                // string "false".
                InitialLocationStore.instance().store(locations)
                callback.outer.preferences.put("initial_locations_failed", false.toString())
            }
            // Reports the result with false as the flag.
            12 -> (target as PermissionCallbacks.Handler).onResult(false, argument as PermissionCallbacks.Result)
            13 -> {
                val manager = target as NavigationManager
                val text = argument as CharSequence
                manager.messageListener.showMessage(text)
            }
            14 -> {
                val task = target as ConnectionTask
                val connection = argument as Connection
                val manager = task.navigationManager
                // Shows the connection with the manager's current request params.
                manager.showConnection(connection, manager.requestParams, null)
            }
            15 -> {
                val task = target as LocationLookupTask
                val query = argument as String?
                synchronized(task.lock) {
                    try {
                        val data = task.load()
                        task.data = data
                        // Only the text before the first comma is looked up, e.g. "Berlin, Mitte"
                        // looks up "Berlin"; a null query gives a null result.
                        val result = if (query != null) data.lookup(Pattern.compile(",").split(query)[0]) else null
                        task.callback.onResult(task.data, result)
                    } catch (e: RequestException) {
                        task.callback.onError(e.errorText)
                    } catch (e: Exception) {
                        task.callback.onError(task.context.getString(de.talnolor.common.R.string.haf_error_unknown))
                    }
                }
            }
            16 -> {
                val task = target as PushUnregisterTask
                val callback = argument as ProgressCallback
                // onStart is called before any network or local work.
                callback.onStart()
                try {
                    val instance = PushRegistrationHandler.getInstance()
                    // The server is contacted only when a user id exists and the device is
                    // registered there; subscriptions are removed before the registration.
                    if (!TextUtils.isEmpty(instance.getUserId(task.context)) && instance.isRegisteredOnServer(task.context)) {
                        PushServerClient.removeSubscriptions(task.context, task.registration)
                        PushServerClient.removeRegistration(task.context, task.registration)
                    }
                    // Local clearing happens only if the server calls did not throw. Subscriptions
                    // are cleared under the repository mutex, and the user id is cleared last.
                    PushManager.instance().store.clear()
                    val repository = SubscriptionRepository.instance()
                    runLocking(repository.mutex, ClearSubscriptionsAction(repository))
                    instance.clearUserId(task.context)
                    callback.onSuccess()
                } catch (e: NetworkException) {
                    callback.onError(ErrorMessageFormatter.formatErrorForOutput(task.context, e))
                } catch (e: RequestException) {
                    callback.onError(ErrorMessageFormatter.formatErrorForOutput(task.context, e))
                }
                // The UI update broadcast is sent after success and after either caught failure.
                LocalBroadcaster.of(task.context).send(Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"))
            }
            17 -> {
                val fragment = target as PlannerFragment
                val viewPager = argument as DisableableViewPager
                // Selects the tab after the pager's current page, e.g. page 0 selects tab 1.
                fragment.tabController.select(viewPager.currentItem + 1)
            }
            18 -> {
                val task = target as LocationFilterTask
                val tariffParams = argument as TalnolorTariffRequestParams
                task.tariffRepository.request(tariffParams)
            }
            19 -> (target as ResultListPresenter).showResults(argument as List<Any?>)
            20 -> {
                val fragment = target as BaseListFragment
                val listener = argument as DialogInterface.OnCancelListener
                val previous = fragment.loadDialog
                // Any previous load dialog is dismissed first, so only one is tracked at a time.
                previous?.dismiss()
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setCancelable(true)
                builder.setOnCancelListener(listener)
                // show() creates and displays the dialog; the content view is set only after it is
                // showing.
                val dialog = builder.show()
                fragment.loadDialog = dialog
                dialog.setContentView(de.talnolor.android.R.layout.haf_load_view)
            }
            21 -> {
                val fragment = target as MessageFragment
                val message = argument as CharSequence
                // The progress dialog is dismissed before the message is shown.
                fragment.screen.progressDialog.dismiss()
                MessageScreen.showMessage(fragment.screen, message)
            }
            22 -> {
                val fragment = target as PushDialogFragment
                val dialog = argument as ProgressDialog
                dialog.setMessage(fragment.requireContext().getString(R.string.haf_pushdialog_delete_connection_alert))
                dialog.show()
            }
            23 -> {
                val fragment = target as ConnectionPushFragment
                val subscription = argument as PushSubscription
                // The subscription is selected in the view model before navigation, and the
                // fragment's identity hash in hex is passed as the scope name for the details
                // screen.
                fragment.viewModel.select(subscription)
                val scopeName = TalnolorUtils.identityHashHex(fragment)
                val screen = PushDetailsScreen()
                val bundle = Bundle()
                bundle.putString("ScopedViewModels.scopeName", scopeName)
                screen.arguments = bundle
                fragment.screenNavigation().navigate(screen, Push, 7)
            }
            24 -> PlannerScreen.onDataLoaded(target as PlannerScreen, argument as ConnectionDetailsData)
            25 -> {
                val callback = target as ConnectionDetailsScreen.PushCallback
                val progress = argument as ProgressDialog
                val view = callback.outer.contentView
                // A duration of -1 is Snackbar.LENGTH_SHORT; the progress dialog is dismissed
                // after the snackbar is posted.
                Snackbar.make(view, view.resources.getText(R.string.haf_push_setup_success), -1).show()
                progress.dismiss()
                callback.outer.updatePushState()
            }
            26 -> {
                val listener = target as ConnectionDetailsScreen.SaveClickListener
                val connection = argument as Connection
                // Subscribing needs push enabled for 1, the push manager to accept the connection,
                // and a details state that is not read-only.
                val canSubscribe = MainConfig.instance.isPushEnabled(1) &&
                    PushManager.instance().canSubscribe(connection) &&
                    !listener.outer.detailsState.readOnly
                // Saving is blocked when saving is disabled, the connection is already saved, or
                // the connection is a single walking section.
                val canSave = !(!MainConfig.instance.isSaveEnabled() ||
                    SavedConnections.of(listener.outer.requireContext()).contains(connection) ||
                    connection.sectionCount == 1 && connection.getSection(0) is WalkSection)
                // Both flags are computed here, and the menu update is posted to the UI thread.
                AppUtils.runOnUiThread(UpdateMenuRunnable(listener, canSubscribe, canSave, connection))
            }
            27 -> {
                val screen = target as ConnectionRequestScreen
                val listener = argument as RequestListener
                // Attaches the listener to the request view.
                screen.requestView.requestListener = listener
            }
            else -> {
                val listener = target as NearbyLocationsFragment.NearbyLocationListener
                val errorType = argument as ILocationServiceListener.ErrorType
                // No provider shows a GPS-not-found toast, a denied permission runs the
                // permission-denied handler, and any other error type shows a missing-permission
                // toast.
                when (errorType) {
                    ILocationServiceListener.ErrorType.ERR_NO_PROVIDER -> {
                        val fragment: Fragment = listener.outer
                        val message = fragment.requireContext().getString(R.string.haf_gps_not_found)
                        AppUtils.runOnUiThread(ShowToastRunnable(fragment, message, 20))
                    }
                    ILocationServiceListener.ErrorType.PERMISSION_DENIED -> {
                        AppUtils.runOnUiThread(PermissionDeniedRunnable(listener.outer, true))
                    }
                    else -> {
                        val fragment: Fragment = listener.outer
                        val message = fragment.requireContext().getString(R.string.haf_nearby_locations_missing_permission)
                        AppUtils.runOnUiThread(ShowToastRunnable(fragment, message, 20))
                    }
                }
            }
        }
    }
}
