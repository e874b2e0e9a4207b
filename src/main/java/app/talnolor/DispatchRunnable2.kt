/*
 * A Runnable that carries a target, an argument and an integer task id, and on run casts both to
 * the types that id expects and carries out one of many unrelated actions: camera capture and
 * release handling, view and dialog updates, a map-style download, push-preference edits and
 * current-position resolution. Whoever builds it must pair the id with a target and argument of
 * the matching types, or the cast in that branch throws a ClassCastException. Any id not listed,
 * including 21 and above or a negative one, falls to the final branch, which treats the target as
 * a CurrentPositionResolver. Nothing is kept between runs except the three constructor fields.
 */
package app.talnolor

import android.app.Activity
import android.app.ProgressDialog
import android.hardware.camera2.TotalCaptureResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.Fragment
import androidx.window.embedding.ExtensionEmbeddingBackend

import de.talnolor.R
import de.talnolor.app.menu.navigationactions.Push
import de.talnolor.app.permission.LocationPermissionChecker
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.data.Location
import de.talnolor.home.view.HomeModuleActiveConnectionView
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.positioning.GeoPositioning
import de.talnolor.reviews.view.SmartReviewView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.UiUtils

import java.nio.charset.Charset
import java.util.HashSet

import org.json.JSONObject

class DispatchRunnable2(@JvmField val target: Any?, @JvmField val argument: Any?, @JvmField val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            // CaptureControl
            0 -> {
                // Each listener whose onCaptureResult returns true is collected and removed only
                // after the loop, so the collection being iterated is not changed mid-iteration.
                // The HashSet is created only for the first such listener, so a result that no
                // listener accepts allocates nothing.
                target as CaptureControl.SessionCallback
                argument as TotalCaptureResult
                var set: MutableSet<CaptureControl.ResultListener>? = null
                for (listener in target.resultListeners) {
                    if (listener.onCaptureResult(argument)) {
                        if (set == null) {
                            set = HashSet()
                        }
                        set.add(listener)
                    }
                }
                if (set != null) {
                    target.resultListeners.removeAll(set)
                }
            }
            // CaptureSessionConfig
            1 -> {
                target as CaptureSessionConfig.ErrorListener
                argument as CaptureSessionConfig

                // The error kind is fixed: this branch always reports
                // SESSION_ERROR_SURFACE_NEEDS_RESET for the given config.
                target.onError(argument, CaptureSessionConfig.SessionError.SESSION_ERROR_SURFACE_NEEDS_RESET)
            }
            // CameraDeviceController
            2 -> {
                target as CameraController
                argument as CallbackToFutureAdapter.Completer<Any?>

                // The release future is created only once and reused, so repeated release requests
                // share one future. When the state is already 8, an already-completed null future
                // is stored instead of a new one.
                if (target.releaseFuture == null) {
                    target.releaseFuture = if (target.state != 8) {
                        CallbackToFutureAdapter.getFuture(ActionDispatcher(target, 0))
                    } else {
                        FutureUtils.immediateFuture(null)
                    }
                }
                var future = target.releaseFuture!!
                // The branch depends on the ordinal that CameraStateCode maps the raw state to,
                // not on the raw state itself.
                when (CameraStateCode.ordinalOf(target.state)) {
                    0, 1 -> {
                        // In these states no device may be open, so the close is finished at once
                        // after moving to state 7.
                        TalnolorUtils.checkState(target.cameraDevice == null, null)
                        target.moveToState(7)
                        TalnolorUtils.checkState(target.isSessionCloseComplete(), null)
                        target.finishClose()
                    }
                    2, 4, 5, 6 -> {
                        // The close is finished here only when a pending open was cancelled.
                        // Otherwise state 7 is set and finishClose is not called from this branch.
                        val releasedWhileOpening = target.stateCallback.cancelPendingOpen()
                        target.moveToState(7)
                        if (releasedWhileOpening) {
                            TalnolorUtils.checkState(target.isSessionCloseComplete(), null)
                            target.finishClose()
                        }
                    }
                    3 -> {
                        // In this state the open device is closed through closeCamera(false) after
                        // the move to state 7.
                        target.moveToState(7)
                        target.closeCamera(false)
                    }
                    else -> {
                        // Other states change nothing and are only logged, but the shared future
                        // is still propagated below.
                        target.debugLog("release() ignored due to being in state: " + CameraStateName.nameOf(target.state), null)
                    }
                }
                // Links the caller's completer to the shared release future, so the caller
                // completes when that future does, in every branch above.
                FutureUtils.propagate(future, argument)
            }
            // EventSource
            3 -> {
                target as EventSource
                argument as CallbackRegistry.Callback

                argument.onEvent(target)
            }
            // ExtensionEmbeddingBackend
            4 -> {
                target as ExtensionEmbeddingBackend.SplitListenerWrapper
                argument as List<*>

                ExtensionEmbeddingBackend.SplitListenerWrapper.accept(target, argument)
            }
            // ScreenActivity
            5 -> {
                target as ScreenActivity.StartupCallback
                argument as TrackingManager

                // The outer activity is marked initialized and onInitialized runs before the
                // screens are set up. deferredStart is set only when hasDeferredStart returns true
                // and is never cleared here.
                with(target.outer) {
                    initialized = true
                    onInitialized()

                    if (hasDeferredStart()) {
                        deferredStart = true
                    }

                    // The home screen and the start screen are each filled from a newly created
                    // start screen only when unset, so screens already present are kept.
                    screenNavigation.let {
                        if (it.homeScreen == null) {
                            it.homeScreen = ScreenActivity.createStartScreen()
                        }
                    }

                    screenNavigation.let {
                        if (it.startScreen == null) {
                            it.initStartScreen(ScreenActivity.createStartScreen())
                        }
                    }

                    window.decorView.setBackgroundResource(R.drawable.haf_background_window)

                    // here we show the SmartReviewView (if we should)
                    if (argument.shouldShowSmartReview() && AppConfig.instance.getBoolean("SMARTREVIEW_AS_DIALOG", false)) {
                        // The dialog appears only when the argument asks for a smart review and
                        // the SMARTREVIEW_AS_DIALOG setting is true; the setting defaults to
                        // false.
                        val stateChangedListener = ActionDispatcher(argument, 3)
                        val layout = LayoutInflater.from(target.outer).inflate(de.talnolor.android.R.layout.haf_view_smart_review_dialog, null)
                            as SmartReviewView
                        val dialogBuilder = AlertDialog.Builder(target.outer)
                        dialogBuilder.setView(layout)
                        // Cancelling the dialog runs an ActionDispatcher on the argument with id
                        // 3.
                        val dialogCancelReaction = RunOnCancelListener(stateChangedListener)
                        dialogBuilder.setOnCancelListener(dialogCancelReaction)
                        val dialog = dialogBuilder.create()
                        // Any state change of the review view dismisses the dialog.
                        layout.setStateChangedListener(DismissOnStateChange(dialog))
                        dialog.show()
                    }
                }
            }
            // InfoDialogController
            6 -> {
                target as InfoDialogController
                argument as Activity
                val dialog = InfoDialog(argument)
                // Dismissing the dialog is reported back to the controller through
                // InfoDialogDismissListener.
                dialog.setOnDismissListener(InfoDialogDismissListener(target))
                dialog.show()
            }
            // MenuAction
            7 -> {
                target as MenuAction
                argument as MenuItem

                // The menu item's enabled and visible flags are copied from the action each time
                // this runs.
                argument.isEnabled = target.isEnabled()
                argument.isVisible = target.isVisible()
            }
            // HomeModuleActiveConnectionView
            8 -> {
                target as HomeModuleActiveConnectionView
                argument as Connection?

                val loadingIndicator = target.loadingIndicator
                // The loading indicator is hidden whether or not a connection arrived. Each child
                // view is null-checked, so a missing view is skipped.
                if (loadingIndicator != null) {
                    loadingIndicator.visibility = View.GONE
                }

                // A non-null connection hides the empty layout and shows the connection. A null
                // one shows the empty layout and error text and hides the connection and header.
                if (argument != null) {
                    val noContentLayout = target.noContentLayout
                    if (noContentLayout != null) {
                        noContentLayout.visibility = View.GONE
                    }

                    val connectionView = target.connectionView
                    if (connectionView != null) {
                        connectionView.setConnection(
                            target.createConnectionRequest(argument),
                            argument,
                            -1,
                            false,
                            false,
                            null,
                            "HomeFavoriteJourneysJourneyInfo",
                            null
                        )
                        connectionView.visibility = View.VISIBLE
                        connectionView.setWalkInfoVisible(false)
                        // Travel infos are held to 2 lines for this home card.
                        connectionView.setTravelInfosFixLinesCount(2)
                    }
                } else {
                    val noContentLayout = target.noContentLayout
                    if (noContentLayout != null) {
                        noContentLayout.visibility = View.VISIBLE
                    }

                    val errorText = target.errorText
                    if (errorText != null) {
                        errorText.visibility = View.VISIBLE
                    }

                    val connectionView = target.connectionView
                    if (connectionView != null) {
                        connectionView.visibility = View.GONE
                    }

                    val header = target.header
                    if (header != null) {
                        header.visibility = View.GONE
                    }
                }
                // Redraws the view after the visibility changes in either branch.
                target.invalidate()
            }
            // NearbyPoiCallback
            9 -> {
                target as NearbyPoiCallback
                argument as List<*>?

                target.view.poiAdapter.setData(argument, target.view.referencePoint)
                target.view.setContentShown(true)
                // The second flag is true for a null or empty list, so an empty result is shown as
                // its own state.
                target.view.showState(false, argument.isNullOrEmpty())
            }
            // MapViewModel.StartLocationHandler
            10 -> {
                target as MapViewModel.StartLocationHandler
                argument as Location

                target.onStartLocation(argument)
            }
            // MapStyleLoader
            11 -> {
                target as ReachabilityMapController
                argument as String

                try {
                    // The GET response bytes are decoded as UTF-8 JSON. optString with a null
                    // fallback leaves style and ld null when their keys are missing.
                    val response = HttpRequestTask(target.context).execute(ConnectionFactory.buildUrl(target.context, argument), null, TalnolorDataTypes.HttpMethod.GET)
                    if (response != null) {
                        val json = JSONObject(String(response, Charset.forName("UTF-8")))
                        target.style = json.optString("style", null)
                        target.ld = json.optString("ld", null)
                        target.parseBoundingBox(json, "bbox")
                        // When the target is pending, TaskRunnable id 19 is posted to the main
                        // looper. Otherwise data is replaced by an empty MapData and the old data
                        // is handed to DispatchRunnable id 10 on the UI thread.
                        if (target.isPending()) {
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post(TaskRunnable(target, 19))
                        } else {
                            val oldSmartLocations = target.data
                            target.data = target.MapData(null)
                            AppUtils.runOnUiThread(
                                DispatchRunnable(
                                    target,
                                    oldSmartLocations,
                                    10
                                )
                            )
                        }
                        // Loading is cleared only after a non-null response has been handled. A
                        // null response, or any exception, skips this call.
                        target.setLoading(false)
                    }
                } catch (ignored: Exception) {
                }
            }
            // RequestQueue
            12 -> {
                target as RequestQueue.Worker
                argument as RequestQueue.Request

                // A cancelled worker finishes instead of processing. Otherwise busy is cleared
                // before the request is processed.
                if (target.cancelled) {
                    target.finish()
                } else {
                    target.busy = false
                    target.process(false, argument)
                }
            }
            // LocationLookupTask
            13 -> {
                target as LocationLookupTask
                argument as String

                // Loading, processing and the callback all run while holding target.lock. A
                // LocationException passes its userMessage to onError; any other exception passes
                // the generic unknown-error string.
                synchronized(target.lock) {
                    try {
                        target.data = target.load()
                        target.process(argument)

                        (target.listener as LocationNameRequest.Callback).onSuccess(argument)
                    } catch (e: LocationException) {
                        (target.listener as LocationNameRequest.Callback).onError(e.userMessage)
                    } catch (e: Exception) {
                        (target.listener as LocationNameRequest.Callback).onError(target.context.getString(de.talnolor.common.R.string.haf_error_unknown))
                    }
                }
            }
            // NewsFeedFragment
            14 -> {
                target as NewsFeedFragment
                argument as Lazy<*>

                // Reading the Lazy's value creates the view model on first access, then loads it
                // with the fragment's context.
                val dialog = argument.value as NewsFeedViewModel
                dialog.load(target.requireContext())
            }
            // ProgressScreen
            15 -> {
                target as ProgressScreen
                argument as CharSequence

                // Progress is hidden before the message is shown as a short toast.
                target.showProgress(false);
                Toast.makeText(target.context, argument, Toast.LENGTH_SHORT).show()
            }
            // PushPreferencesScreen
            16 -> {
                target as PushPreferencesScreen.RenameCallback
                argument as String
                val screen = target.outer

                // Without stored preferences nothing is updated, but the keyboard is still hidden
                // and the screen still goes back. With them, the name is set, sent to the server,
                // and the returned object is stored in memory and saved.
                var pushPreferences = PushStore.get(PushRegistrationHandler.getInstance().getUserId(screen.requireContext()))
                try {
                    if (pushPreferences != null) {
                        JsonHelper.setString((pushPreferences as PushProfileData).data, "name", argument)
                        pushPreferences = PushServerClient.update(screen.requireContext(), PushRegistrationHandler.getInstance().getUserId(screen.requireContext()), pushPreferences, true)
                        PushStore.put(PushRegistrationHandler.getInstance().getUserId(screen.requireContext()), pushPreferences)
                        PushStore.save(screen.requireContext(), pushPreferences)
                    }
                } catch (e: Exception) {
                    // On failure the message is shown and the method returns early, so the
                    // keyboard stays open and the screen stays where it is.
                    UiUtils.showToast(screen.context, e.message)
                    return
                }
                AppUtils.hideKeyboard(screen.requireContext(), screen.inputView)
                (screen.getNavigation() as ScreenNavigation).goBack()
            }
            // ConnectionPushFragment
            17 -> {
                target as ConnectionPushFragment
                argument as ListEntry
                val connection = argument

                val vm = TalnolorUtils.talnolorViewModelProvider(target).get(SubscriptionViewModel::class.java)
                // The chosen entry is put into the shared SubscriptionViewModel with its alert
                // flag set to false.
                vm.setAlert(connection, false)

                // The scope name comes from this fragment's identity hash and is passed to
                // AlertOptionsScreen under ScopedViewModels.scopeName. It then navigates with Push
                // and 7.
                val scopeName = TalnolorUtils.identityHashHex(target)
                val fragment: BaseScreenFragment = AlertOptionsScreen()
                val bundle = Bundle()
                bundle.putString("ScopedViewModels.scopeName", scopeName)
                fragment.setArguments(bundle);
                (target.getNavigation() as ScreenNavigation).navigate(fragment, Push, 7)
            }
            // PushSubscribeTask
            18 -> {
                target as PushSubscribeTask
                argument as ProgressDialog
                // The message text is set before the dialog is shown.
                argument.setMessage(target.callback.outer.requireContext().getString(de.talnolor.spf.R.string.haf_pushdialog_set_connection_alert))
                argument.show();
            }
            // ConnectionDetailsScreen
            19 -> {
                target as ConnectionDetailsScreen
                // A null argument passes a null id to subscribeConnectionPush.
                argument as ConnectionPushArgs?
                target.subscribeConnectionPush(argument?.id)
            }
            // ConnectionDetailsScreen
            20 -> {
                target as ConnectionDetailsScreen
                argument as Connection?
                target.subscribeWithProgress(argument)
            }
            // CurrentPositionResolver
            else -> {
                target as CurrentPositionResolver
                argument as GeoPositioning?

                if (!target.cancelled && argument != null) {
                    val addressLine = SpfLocationFormatter.instance.createLocation(
                            target.activity,
                            argument.point,
                            98,
                            LocationUtils.getAccuracyInMeters(argument)
                        )
                    AppUtils.runOnUiThread(
                        ShowToastRunnable (
                            target,
                            addressLine,
                            21
                        ))
                } else {
                    // The permission requester is built before the cancelled check, so
                    // target.activity is dereferenced in every case that reaches this branch.
                    val locationPermissionChecker = PermissionRequester(target.listener,
                            LocationPermissionChecker(target.activity!!),
                        target.callback,
                        ResolverAction(target, 1))
                    // a cancelled resolver does not ask for the permission
                    if (!target.cancelled) {
                        locationPermissionChecker.request()
                    }
                }
            }
        }
    }
}
