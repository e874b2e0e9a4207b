/*
 * Runs one of several deferred actions selected by kind, using first and second as that action's
 * two inputs. Each branch casts both values to the types it expects, so a kind paired with the
 * wrong objects fails with a ClassCastException when run, not when constructed. Kinds 0 to 14 each
 * have their own branch. Every other value, negatives included, shows the push-delete progress
 * dialog. Branches share no state with each other, and whatever they touch belongs to the objects
 * passed in.
 */
package app.talnolor

import android.app.ProgressDialog
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.View

import androidx.activity.ComponentActivity
import androidx.camera.core.CameraX
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.maps.GoogleMap
import com.google.common.util.concurrent.ListenableFuture
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.app.menu.TalnolorDrawerProvider
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.common.R
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.Location
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.component.ZoomPositionBuilder
import de.talnolor.qrscanner.QrScanActivity

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class DispatchRunnable(val first: Any?, val second: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Drops the listener from both the active and the pending collection, so it is gone
            // whichever of the two held it.
            0 -> {
                val monitor = first as ListenerRegistry
                val listener = second as RegisteredListener
                val listeners = monitor.listeners
                listeners.active.remove(listener)
                listeners.pending.remove(listener)
            }

            1 -> {
                (first as Surface).release()
                (second as SurfaceTexture).release()
            }

            // All state checks and updates below happen under the initialize lock, so reading
            // mInitState and writing 4 cannot interleave with other code holding that lock.
            2 -> {
                val cameraX = first as CameraX
                val completer = second as CallbackToFutureAdapter.Completer<Any?>
                // Shuts the camera down unless it is still initializing and forwards the result to the completer.
                FutureUtils.propagate(synchronized(cameraX.mInitializeLock) {
                    // Callbacks queued under the retry token are dropped before the state is read.
                    cameraX.mSchedulerHandler.removeCallbacksAndMessages("retry_token")
                    val ordinal = CameraStateCode.ordinalOf(cameraX.mInitState)
                    // Traced by ordinal: 0 sets state 4 and yields an immediate null future. 1
                    // throws out of run before propagate is called. 2 sets state 4 and starts a
                    // new shutdown future. Any other value returns the stored shutdown future, so
                    // repeated shutdowns share it.
                    if (ordinal != 0) {
                        if (ordinal == 1) throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                        if (ordinal == 2) {
                            cameraX.mInitState = 4
                            cameraX.mShutdownInternalFuture = CallbackToFutureAdapter.getFuture(CameraResolver(cameraX, 1))
                        }
                        cameraX.mShutdownInternalFuture
                    } else {
                        cameraX.mInitState = 4
                        FutureUtils.immediateFuture(null)
                    }
                }, completer)
            }

            3 -> {
                val surface = first as DeferrableSurfaceHandle
                val stack = second as String
                try {
                    // Blocks the running thread until the surface's termination future finishes,
                    // and only success decrements the alive count.
                    surface.terminationFuture.get()
                    surface.logCounts("Surface terminated", DeferrableSurfaceHandle.aliveCount.decrementAndGet(), DeferrableSurfaceHandle.usedCount.get())
                } catch (e: Exception) {
                    // Any exception from the wait is logged together with the stack text passed
                    // in. It is then rethrown, wrapped with the closed flag and use count read
                    // under the surface lock.
                    CameraLogger.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stack,
                        null
                    )
                    synchronized(surface.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                surface,
                                surface.closed,
                                surface.useCount
                            ), e
                        )
                    }
                }
            }

            4 -> {
                val dispatcher = first as ResultDispatcher
                val tag = second as String
                // Reports an empty result list for the tag to the dispatcher's listener.
                dispatcher.listener.onResults(tag, emptyList())
            }

            5 -> {
                val updater = first as TalnolorDrawerProvider.PushStatusUpdater
                val context = second as Context
                updater.provider.updatePushMessageStatus(context)
            }

            6 -> {
                val handler = first as ComponentActivity
                val screenTrackingInfo = second as ScreenTrackingInfo
                // Uses identity (===), so both containers are hidden only when the state is the
                // shared disabled instance itself.
                if (screenTrackingInfo.trmState === TrmServiceHolder.disabledState) {
                    handler.findViewById<View>(R.id.trm_main_container_top).visibility = View.GONE
                    handler.findViewById<View>(R.id.trm_main_container_bottom).visibility = View.GONE
                }
            }

            7 -> GoogleMapComponent.runTasks(first as Runnable, second as Runnable)

            8 -> {
                val handler = first as GoogleMapComponent.MapReadyHandler
                val googleMap = second as GoogleMap
                // The map is stored and set up before the ready callback runs, so the callback
                // sees a configured map. With no callback, nothing is notified.
                handler.component.setGoogleMap(googleMap)
                handler.component.setUpMap()
                val mapReadyCallback = handler.component.callback
                mapReadyCallback?.onMapReady()
            }

            9 -> {
                val observer = first as MapViewModel.LocationListener
                val location = second as Location
                observer.onLocation(location)
            }

            10 -> {
                val controller = first as ReachabilityMapController
                val overlay = second as ReachabilityMapController.MapData?
                overlay?.let {
                    controller.map.removeLayer(it)
                }
                if (!controller.suppressed) {
                    controller.map.addLayer(controller.data)
                    if (controller.bounds != null) {
                        controller.camera.moveTo(ZoomPositionBuilder().setZoomValue(null).setBoundsValue(controller.bounds))
                    }
                    controller.setLayerShown(true)
                } else {
                    controller.setLayerShown(false)
                }
            }

            11 -> {
                val helper = first as NavigationPushHelper
                val connection = second as Connection
                val push: ConnectionPushAbo? = PushStore.getInstance().findAbo(connection)
                // Unregistering happens only when a stored subscription exists for this connection
                // and is a navigation one. The callback receives the helper.
                if (push != null && push.isNavigationAbo) {
                    val context = helper.context
                    PushUnregisterTask(
                        context,
                        HttpRequestTask(
                            context
                        )
                    ).unregister(push.id, UnregisterCallback(helper))
                }
            }

            12 -> {
                val future = first as ListenableFuture<*>
                val qrScanActivity = second as QrScanActivity
                // get() blocks until the provider future completes and rethrows its failure.
                val provider = future.get() as ProcessCameraProvider
                // Preview use case showing the camera image in the activity's camera view.
                val previewOptions = MutableOptions.create()
                val previewBuilder = PreviewUseCase.Builder(previewOptions)
                val aspectRatioOption = OutputConfigOptions.TARGET_ASPECT_RATIO
                if (previewOptions.retrieveOption(aspectRatioOption, null) != null && previewOptions.retrieveOption(OutputConfigOptions.TARGET_RESOLUTION, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                val preview = PreviewUseCase(previewBuilder.buildConfig())
                val view = qrScanActivity.cameraViewLazy.value as PreviewView
                // Both checks require the main thread for the surface provider wiring that
                // follows.
                Helpers.checkMainThread()
                val surfaceProvider = view.mSurfaceProvider
                val executor: Executor = PreviewUseCase.DEFAULT_EXECUTOR
                Helpers.checkMainThread()
                // Without a surface provider the preview goes to state 2. With one it goes to
                // state 1 and uses the default executor.
                if (surfaceProvider == null) {
                    preview.surfaceProvider = null
                    preview.state = 2
                    preview.notifyState()
                } else {
                    preview.surfaceProvider = surfaceProvider
                    preview.surfaceExecutor = executor
                    preview.state = 1
                    preview.notifyState()
                    // A pending surface request is cleared only after it is actually sent.
                    // Otherwise, if a resolution is already attached, the session config is
                    // rebuilt and applied.
                    if (preview.pendingSurfaceRequest) {
                        if (preview.canSendSurfaceRequest()) {
                            preview.sendSurfaceRequest()
                            preview.pendingSurfaceRequest = false
                        }
                    } else if (preview.attachedResolution != null) {
                        preview.sessionConfig = preview.createSessionConfigBuilder(
                            preview.getCameraId(),
                            preview.currentConfig as PreviewConfig,
                            preview.attachedResolution
                        ).build()
                        preview.updateSessionConfig()
                    }
                }
                // Analysis use case passing the camera frames to the QR scanner.
                val analysisOptions = MutableOptions.create()
                val analysisBuilder = AnalysisUseCase.Builder(analysisOptions)
                if (analysisOptions.retrieveOption(aspectRatioOption, null) != null && analysisOptions.retrieveOption(OutputConfigOptions.TARGET_RESOLUTION, null) != null) {
                    throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                }
                val analysis = AnalysisUseCase(analysisBuilder.buildConfig())
                val cameraExecutor = qrScanActivity.cameraExecutorLazy.value as ExecutorService
                val qrScanner = qrScanActivity.qrScanner
                // The analysis lock is taken before the slot lock, and the analyzer and executor
                // are set together under the slot lock.
                synchronized(analysis.analysisLock) {
                    val slot = analysis.analyzerSlot
                    val bridge = AnalyzerBridge(analysis, qrScanner)
                    synchronized(slot.lock) {
                        slot.analyzer = bridge
                        slot.executor = cameraExecutor
                    }
                    // State 1 is announced only on the first subscription, and later calls just
                    // replace the subscribed analyzer.
                    if (analysis.subscribedAnalyzer == null) {
                        analysis.state = 1
                        analysis.notifyState()
                    }
                    analysis.subscribedAnalyzer = qrScanner
                }
                // Unbinding everything first leaves exactly these two use cases bound to the
                // activity's lifecycle.
                provider.unbindAll()
                provider.bindToLifecycle(qrScanActivity, CameraSelection.DEFAULT, preview, analysis)
            }

            13 -> {
                val screen = first as QrScanResultScreen
                val qrScanData = second as QrScanData
                // The scan data is handled with a null second argument, using the screen's
                // activity and navigation.
                QrScanDataHandler(qrScanData, null).handle(screen.requireActivity(), screen.getNavigation())
            }

            14 -> {
                // Order: the dialog is dismissed, the screen navigates back, and then an empty
                // Bundle is published under the result key only when one is set.
                val handler = first as PushDeleteHandler
                val alertDialog = second as ProgressDialog
                alertDialog.dismiss()
                val screen: BaseScreen = handler.screen
                (screen.getNavigation() as ScreenNavigation).goBack()
                val fragmentResultKey = handler.screen.resultKey
                if (fragmentResultKey != null) {
                    FragmentResultManager.instance.setResult(fragmentResultKey, Bundle())
                }
            }

            else -> {
                val helper = first as PushDeleteDialogHelper
                val alertDialog = second as ProgressDialog
                // Any unlisted kind lands here, and the dialog text is set from the
                // delete-connection string before the dialog is shown.
                alertDialog.setMessage(helper.fragment.requireContext().getString(de.talnolor.spf.R.string.haf_pushdialog_delete_connection_alert))
                alertDialog.show()
            }
        }
    }
}
