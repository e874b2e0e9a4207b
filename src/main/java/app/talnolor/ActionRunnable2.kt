/*
 * Runs one of many unrelated deferred actions, chosen by the integer type. Each branch casts first
 * and second to the types that branch expects and makes one call or a short sequence of calls, so
 * a mismatched pair fails with a cast exception when the runnable runs. Nothing is shared between
 * branches inside this class. Branch 9 reads and updates fields on TrmServiceHolder that persist
 * between runs. The fallback branch runs a wrapped Runnable and then releases a Semaphore, so a
 * thread blocked on that semaphore continues only after the work has finished.
 */
package app.talnolor

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo

import de.talnolor.common.R
import de.talnolor.android.ActivityHost
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.home.view.HomeModuleOneFieldSearchView
import de.talnolor.maps.data.MapData
import de.talnolor.tariff.xbook.ui.ExternalLinkTaxiBookingViewModel
import de.talnolor.trm.TrmBannerPosition
import de.talnolor.ui.planner.screen.PlannerScreen
import de.talnolor.utils.logger.RequestLogEntry

import java.util.HashMap
import java.util.concurrent.Semaphore

import org.json.JSONException
import org.json.JSONObject

/**
 * Runs one of several deferred actions, selected by [type], on [first] and [second].
 */
class ActionRunnable2(val first: Any?, val second: Any?, val type: Int) : Runnable {
    /**
     * Any type outside 0 to 23, including negative values, falls through to the
     * Runnable-and-Semaphore branch at the end.
     */
    override fun run() {
        when (type) {
            0 -> {
                val listener = first
                val result = second
                (listener as ResultListeners).dispatchResult(result as SearchResult?)
            }

            // The use case is marked inactive before the capture session config is rebuilt, so the
            // rebuild already sees the changed attach state.
            1 -> {
                val cameraController2 = first
                val useCase = second
                (cameraController2 as CameraController).debugLog("Use case " + (useCase as UseCase) + " INACTIVE", null)
                // The key joins the name and the hash code, for example "Preview" and 12345 give
                // "Preview12345", so two instances with the same name get separate keys unless
                // their hash codes collide.
                cameraController2.useCaseAttachState.setUseCaseInactive(
                    useCase.name() + useCase.hashCode()
                )
                cameraController2.updateCaptureSessionConfig()
            }

            2 -> {
                val cameraController = first as CameraController
                val input = second
                // The finally block lowers the use count whether tryAttachUseCases returns
                // normally or throws.
                try {
                    cameraController.tryAttachUseCases(input as MutableCollection<UseCase>)
                } finally {
                    cameraController.cameraControl.decrementUseCount()
                }
            }

            // The surface is wrapped in an event built with code 4 and passed to the consumer. A
            // null surface is passed through unchanged.
            3 -> {
                val consumer = first
                val surface = second
                (consumer as Consumer<SurfaceEvent>).accept(SurfaceEvent(4, surface as Surface?))
            }

            4 -> {
                val tag = first
                val violation = second
                // As an operand of +, tag is cast first and then concatenated. The violation is
                // logged and then rethrown, so the thread running this runnable fails. A null
                // violation fails the cast on the throw line instead.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + tag as String?, violation as PolicyViolation?)
                throw violation as PolicyViolation
            }

            5 -> {
                val callbackWrapper = first
                val stateWrapper = second
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.accept(
                    callbackWrapper as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                    stateWrapper as WindowLayoutInfo
                )
            }

            6 -> {
                val activityHost = first
                val result = second
                activityHost as ActivityHost
                ActivityHost.handleResult(activityHost, result as HashMap<*, *>)
            }

            7 -> {
                val listenerHolder = first
                // The listener is removed from the holder's listeners by equality.
                val listener = second
                (listenerHolder as ListenerHolder).listeners.remove(listener as Listener<*>?)
            }

            8 -> {
                val logEntry = first
                val viewModel = second
                // The body is pretty-printed when it contains a "{". For "POST /x {\"a\":1}",
                // parts[0] is "POST /x ", the JSON is "{\"a\":1}", and the posted text is "POST /x
                // " plus a newline and the object indented by 2 spaces.
                val requestBody = (logEntry as RequestLogEntry).body
                var postValue: String? = null
                var parts: List<String?>? = null
                if (requestBody != null) {
                    parts = logEntry.body!!.split("{")
                    if (parts.size >= 2) {
                        // Starting the substring at the length of the first part makes the text
                        // begin at the first "{".
                        val json = requestBody.substring(parts[0]!!.length, requestBody.length)
                        try {
                            postValue = parts[0] + "\n" + JSONObject(json).toString(2)
                        } catch (e: JSONException) {
                        }
                    }
                }
                val liveData = (viewModel as RequestLogViewModel).requestContent
                // If the body is null or its JSON fails to parse, postValue is still null here, so
                // the raw body is posted, or "" when there is no body.
                if (postValue == null) {
                    postValue = logEntry.body ?: ""
                }
                liveData.postValue(postValue)
            }

            9 -> {
                val activity = first as BaseActivity
                val holder = second as TrmScreenParams
                val service = TrmServiceHolder.trmService
                val overview = TrmScreen.CONNECTION_OVERVIEW

                // Banners are only reloaded for a new screen, or for the overview with another location or on request
                var show = true
                // For example, opening the overview again with a different geoPoint reloads the
                // banners. Opening the same non-overview screen twice in a row never reloads them.
                if (holder.screenType === TrmServiceHolder.lastScreen) {
                    if (holder.screenType === overview) {
                        if (!TrmServiceHolder.forceRefresh && (holder.location == null || holder.location!!.geoPoint == TrmServiceHolder.lastPoint)) {
                            show = false
                        }
                    } else {
                        show = false
                    }
                }
                if (show) {
                    // The screen and point are saved before the banners are added, so the next run
                    // compares against this one. A null location leaves the previous lastPoint in
                    // place.
                    TrmServiceHolder.lastScreen = holder.screenType
                    if (TrmServiceHolder.lastScreen === overview) {
                        val current = holder.location
                        if (current != null) {
                            TrmServiceHolder.lastPoint = current.geoPoint
                        }
                    }
                    val screenName = holder.screenType.toString()
                    val useExplicitLocationContext = holder.locationType
                    val location = holder.location
                    // Positions are looked up by screen name plus "_TOP", "_BOTTOM" or "_POP".
                    // valueOf throws IllegalArgumentException when no such constant exists for
                    // that screen.
                    service.addBanner(activity, activity.findViewById<View>(R.id.trm_main_banner_placeholder_top) as ViewGroup?, TrmBannerPosition.valueOf("${screenName}_TOP"), useExplicitLocationContext, location)
                    service.addBanner(activity, activity.findViewById<View>(R.id.trm_main_banner_placeholder_bottom) as ViewGroup?, TrmBannerPosition.valueOf("${screenName}_BOTTOM"), useExplicitLocationContext, location)
                    service.showPopup(activity, TrmBannerPosition.valueOf("" + screenName + "_POP"), useExplicitLocationContext, location)
                }
                // These steps run whether or not banners were reloaded. Resetting forceRefresh
                // means one request forces at most one reload. Both containers are made visible
                // every time.
                service.clearTempParams()
                TrmServiceHolder.forceRefresh = false
                activity.findViewById<View>(R.id.trm_main_container_top).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.trm_main_container_bottom).visibility = View.VISIBLE
            }

            10 -> {
                val fragment = first
                val js = second
                fragment as WebFragment
                // The script runs by loading a "javascript:" URL in the fragment's WebView. A null
                // script becomes "javascript:null".
                fragment.webView.loadUrl("javascript:" + js as String?)
            }

            11 -> {
                val component = first
                val data = second
                GoogleMapComponent.updateMapData(component as GoogleMapComponent, data as MapData?)
            }

            12 -> {
                val listener = first
                val error = second
                // requireActivity throws if the owning fragment is not attached. The OK button has
                // a null listener, so it only closes the dialog.
                val builder = AlertDialog.Builder((listener as HomeModuleOneFieldSearchView.SearchSubmitListener).owner.requireActivity())
                builder.setTitle(de.talnolor.spf.R.string.haf_error_caption)
                val message = (error as ConnectionError).errorText
                builder.setMessage(message)
                builder.setPositiveButton(de.talnolor.spf.R.string.haf_ok, null)
                builder.show()
            }

            13 -> {
                val dispatcher = first
                var error = second
                dispatcher as ResultDispatcher
                error = error as ConnectionError
                // Every listener gets the error before the searching flag is cleared.
                val iterator = dispatcher.listeners.iterator()
                while (iterator.hasNext()) {
                    iterator.next().onError(error)
                }
                ResultDispatcher.setSearching(dispatcher, false)
            }

            14 -> {
                val session = first
                val factoryType = second
                session as RouteSession
                val current = session.liveRoute
                // The observer is taken off the old route first, so only the newly created route
                // keeps delivering to routeObserver.
                if (current != null) {
                    current.removeObserver(session.routeObserver)
                    session.liveRoute = null
                }
                session.liveRoute = RouteFactory.create(session.appContext, session.location.name, factoryType as String?)
                session.liveRoute!!.observe(session.routeObserver)
            }

            15 -> {
                val handler = first
                val input = second
                handler as LocationHandler
                // The location is handed to the callback as is, null included.
                handler.callback.invoke(input as Location?)
            }

            16 -> {
                val listener = first
                val error = second
                (listener as CancellableListener).deliver(error as ConnectionError?)
            }

            17 -> {
                val viewModel = first
                val request = second
                (viewModel as ExternalLinkTaxiBookingViewModel).startConnectionSearch(request as ConnectionRequest)
            }

            18 -> {
                val fragment = first
                val location = second as Location
                val startInput =
                    (fragment as LocationFragment).view?.findViewById<TextView>(de.talnolor.android.R.id.text_input_start)
                startInput?.text = location.name
            }

            19 -> {
                val helper = first
                val errorBody = second
                helper as ErrorDialogHelper
                // The progress dialog is dismissed before the error message is shown.
                helper.host.progressDialog.dismiss()
                ErrorDialogScreen.showMessage(helper.host, errorBody as CharSequence)
            }

            20 -> {
                val fragment = first
                val entry = second
                (fragment as ConnectionPushFragment).contentView.post(DispatchRunnable2(fragment, entry as ListEntry?, 17))
            }

            21 -> {
                val screen = first
                val actionRequestParams = second
                // The work is posted to the main looper as an ActionRunnable with code 24, so it
                // runs on the main thread no matter which thread ran this one.
                Handler(Looper.getMainLooper()).post(ActionRunnable(screen as PlannerScreen?, actionRequestParams as ConnectionDetailsData?, 24))
            }

            22 -> {
                val fragment = first
                val journey = second
                val jFragment = fragment as JourneyDetailsFragment
                val lifecycle = jFragment.lifecycle
                // The check passes for CREATED, STARTED and RESUMED. It skips INITIALIZED and
                // DESTROYED, which order below CREATED.
                val isResumed = lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0
                if (isResumed) {
                    jFragment.journey = journey as Journey?
                    jFragment.detailsShown = false
                    val instance = LayoutCatalog.forContext(jFragment.requireContext())
                    jFragment.headerAdapter = JourneyMessagesAdapter(jFragment.requireContext(), instance.getLayout("JourneyDetailsHeader"), jFragment.messageContext())
                    jFragment.footerAdapter = JourneyMessagesAdapter(jFragment.requireContext(), instance.getLayout("JourneyDetailsFooter"), jFragment.messageContext())
                    jFragment.headerInfoAdapter = JourneyMessagesAdapter(jFragment.requireContext(), instance.getLayout("JourneyDetailsHeaderInfo"), jFragment.messageContext())
                    jFragment.updateHeader()
                    if (jFragment.directionView != null) {
                        jFragment.directionView!!.setMessageAdapter(jFragment.headerInfoAdapter)
                    }
                    jFragment.updateContent()
                    val recyclerView = jFragment.recyclerView
                    // The recycler view is notified last, after the content has been updated.
                    recyclerView.notifyChanged()
                }
            }

            23 -> {
                val listener = first
                val location = second
                (listener as LocationSelection.LocationSelectionListener).owner.controller.selectLocation(location as Location?)
            }

            else -> {
                val runnable = first
                // The semaphore is released only after run returns. If run throws, the release
                // line is not reached.
                val semaphore = second
                (runnable as Runnable).run()
                (semaphore as Semaphore).release()
            }
        }
    }
}
