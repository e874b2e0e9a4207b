/*
 * Performs one UI step on target, chosen by caseId, with each branch casting target to the type it
 * needs, so target and caseId must be paired or the cast throws ClassCastException. The branches
 * range from cancelling a task or dispatching a stored callback to showing dialogs, swapping
 * fragments and rebinding adapters. Several first check a flag on the target, such as active,
 * mapTransitioning, animateTransition or cancelled, and do nothing when it does not allow the
 * step. Any caseId not matched by an earlier branch is handled as a CurrentPositionResolver
 * timeout.
 */
package app.talnolor

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import de.talnolor.android.R
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.ui.takemethere.view.TakeMeThereView
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.TrackingUtils
import de.talnolor.utils.ViewUtils

/**
 * Runnable that performs one of several deferred UI actions on [target], selected by [caseId].
 */
class SwitchRunnable(val target: Any, val caseId: Int) : Runnable {

    override fun run() {
        when (caseId) {
            0 -> {
                val fragment = target as CameraSession
                fragment.onPhotoCaptured(fragment)
            }
            1 -> {
                val holder = target as PreparingSurface
                holder.task.cancel(true)
            }
            3 -> {
                val holder = target as PendingCallback
                holder.dispatcher.dispatch(holder.argument1, holder.argument2)
            }
            4 -> {
                val fragment = target as SearchOptionsFragment
                // Installs a fresh request, then shows results and updates the search state in
                // that order, so both run after the new request is set.
                val searchRequest = SearchRequest(null, null, true)
                fragment.viewModel.setSearchRequest(searchRequest)
                fragment.showResults()
                fragment.updateSearchState()
            }
            5 -> {
                val holder = target as SearchOptionsFragment.ButtonRef
                val button = holder.buttonRef.get()
                // The button is re-enabled only if the reference still yields it.
                if (button != null) {
                    button.isEnabled = true
                }
            }
            6 -> {
                val loader = target as OptionsFragment.Loader
                val listener = loader.outer
                // Reattaches the adapter to the recycler, then stops the swipe-refresh indicator
                // if there is one.
                listener.recyclerView.adapter = listener.adapter
                val refresh = loader.outer.swipeRefresh
                if (refresh != null) {
                    refresh.isRefreshing = false
                }
            }
            7 -> {
                val holder = target as NavigationHolder
                val innerHolder = holder.navigationManager
                // Closes the manager only when it exists and is active.
                if (innerHolder != null && innerHolder.active) {
                    innerHolder.close()
                }
            }
            8 -> {
                val presenter = target as RefreshPresenter
                presenter.refresh(true)
            }
            9 -> {
                val request = target as LocationLookup
                // The listener receives a null result with the original request code before the
                // location service error dialog is shown on the request's activity.
                request.listener.onResult(null, request.requestCode)
                LocationServiceDialogs.instance.showLocationServiceErrorDialog(request.activity)
            }
            10 -> {
                val holder = target as TaxiBookingDetailsFragment
                holder.refreshIfReady()
            }
            11 -> {
                val overlay = target as LoadingHost
                overlay.overlay.visibility = View.GONE
            }
            12 -> {
                val fragment = target as BookingFragment
                // Loading is switched on before the notifier is told of the change.
                fragment.setLoading(true)
                val context = fragment.requireContext()
                fragment.notifier.notifyChanged(context, true)
            }
            13 -> {
                val fragment = target as MessageFragment
                // Order: the dialog is dismissed, the message text is shown as a snackbar on the
                // activity content view, the screen navigates back, and only then, if a result key
                // is set, an empty Bundle is posted as the result under that key.
                fragment.screen.dialog?.dismiss()
                val view = fragment.screen.requireActivity().findViewById<View>(R.id.content)
                val text = fragment.screen.messageState.text
                SnackbarHelper.show(view, text)
                (fragment.screen.screenNavigation() as ScreenNavigation).goBack()
                val resultKey = fragment.screen.resultKey
                if (resultKey != null) {
                    FragmentResultManager.instance.setResult(resultKey, Bundle())
                }
            }
            14 -> {
                val fragment = target as ErrorScreen
                // The error presenter is keyed by this screen's identity hash in hex, so each
                // screen instance gets its own id.
                val id = TalnolorUtils.identityHashHex(fragment)
                val presenter = ErrorPresenter.create(id, null)
                (fragment.screenNavigation() as ScreenNavigation).push(presenter, 7)
            }
            15 -> {
                val fragment = target as PushSubscriptionFragment
                val args = fragment.pushViewModel.currentArgs()
                // Without current arguments nothing is sent or tracked.
                if (args != null) {
                    val task = fragment.requester
                    // Any task held from an earlier run is cancelled before a new HttpRequestTask
                    // replaces it, so the fragment holds only the latest request.
                    if (task != null) {
                        task.cancel()
                    }
                    val context = fragment.context
                    fragment.requester = HttpRequestTask(context)
                    val sender = PushSubscriptionSender(fragment.context, fragment.requester)
                    val listener = PushCallback(fragment)
                    sender.send(args, listener)
                    val pushViewModel = fragment.pushViewModel
                    // Tracked as event 1 when push is enabled and 2 otherwise, together with the
                    // current subscription state.
                    var evt = 2
                    if (pushViewModel.enabled) {
                        evt = 1
                    }
                    val value = pushViewModel.subscriptionState.value
                    TrackingUtils.trackPushEvent(evt, value)
                }
            }
            16 -> {
                val fragment = target as ConnectionDetailsScreen
                // mapTransitioning guards the whole swap and is set to true at the end, so further
                // runs do nothing until it is reset to false.
                if (!fragment.mapTransitioning) {
                    val mapScreen = fragment.mapScreen
                    if (mapScreen != null) {
                        fragment.detachSubView(mapScreen)
                    }
                    // After being detached as a sub view, the map screen is removed in a child
                    // transaction with fade in and fade out animations.
                    val manager = fragment.childFragmentManager
                    val transaction = manager.beginTransaction()
                    val attributeResourceId = R.anim.haf_fade_in
                    val attributeResourceId2 = R.anim.haf_fade_out
                    transaction.setCustomAnimations(attributeResourceId, attributeResourceId2)
                    transaction.remove(fragment.mapScreen!!)
                    transaction.commit()
                    val container = fragment.mapContainer
                    if (container != null) {
                        // The container is made visible before its fade in starts; the sticky
                        // tariff container gets its own fade in only when it is currently visible.
                        container.visibility = View.VISIBLE
                        val context = fragment.context
                        val fadeIn = AnimationUtils.loadAnimation(context, R.anim.haf_fade_in)
                        fadeIn.setAnimationListener(fragment.FadeInListener(null))
                        fragment.mapContainer.startAnimation(fadeIn)
                        if (ViewUtils.isVisible(fragment.stickyTariffContainer)) {
                            val context2 = fragment.context
                            val fadeIn2 = AnimationUtils.loadAnimation(context2, R.anim.haf_fade_in)
                            fadeIn2.setAnimationListener(fragment.StickyFadeListener(true))
                            val sticky = fragment.stickyTariffContainer
                            sticky.startAnimation(fadeIn2)
                        }
                    }
                    val activity = fragment.requireActivity()
                    // The navigation banner is activated or deactivated according to whether this
                    // screen supports it.
                    HciUtils.setNavigationBannerActivated(activity, fragment.supportsNavigationBanner())
                    fragment.mapTransitioning = true
                }
            }
            17 -> {
                val fragment = target as ConnectionRequestScreen
                fragment.controller.start()
            }
            18 -> {
                val fragment = target as JourneyDetailsFragment
                val instance = AppConfig.instance
                // On tablets with the map shown, the layout work is posted to the container as a
                // JourneyDetailsRunnable and runs in a later pass of the message queue; otherwise
                // the expanded state is copied into the adapter directly.
                if (instance.isTabletMode() && fragment.mapShown) {
                    val container = fragment.container
                    if (container != null) {
                        val runnable = JourneyDetailsRunnable(fragment, 1)
                        container.post(runnable)
                    }
                } else {
                    val adapter = fragment.detailsAdapter
                    if (adapter != null) {
                        val state = fragment.expandedState
                        adapter.expandedState = state
                    }
                }
                val directionView = fragment.directionView
                if (directionView != null) {
                    directionView.setMessageAdapter(fragment.messageAdapter)
                }
                val detailsAdapter = fragment.detailsAdapter
                if (detailsAdapter != null) {
                    val state = fragment.expandedState
                    var visible = false
                    // True only when the details are collapsed and there is no tariff info; e.g.
                    // collapsed with tariffInfo set gives false.
                    if (!state && fragment.tariffInfo == null) {
                        visible = true
                    }
                    detailsAdapter.visibleFlag = visible
                    // The scroll listener is created once and reused on later runs.
                    if (fragment.scrollListener == null) {
                        fragment.scrollListener = fragment.ScrollListener()
                    }
                    detailsAdapter.listener = fragment.scrollListener
                    detailsAdapter.data = fragment.journeyData
                }
                val contentView = fragment.contentView
                if (contentView != null) {
                    fragment.updateLayout(contentView)
                }
                // Only a JourneyDetailsScreen parent has its menu visibility refreshed.
                if (fragment.parentFragment is JourneyDetailsScreen) {
                    val parent = fragment.parentFragment as JourneyDetailsScreen
                    val listener = parent.listener as JourneyDetailsScreen.ListenerFactory
                    parent.updateMenuVisibility()
                }
                val adapter = fragment.detailsAdapter
                // notifyDataSetChanged runs last so the adapter redraws with the flag, listener
                // and data set above.
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
            }
            19 -> {
                val screen = target as JourneyDetailsScreen
                // The details fragment is shown directly only when animateTransition is false.
                if (!screen.animateTransition) {
                    screen.showFragment(screen.detailsFragment!!, true)
                }
            }
            20 -> {
                val fragment = target as TutorialFragment
                // Opens the tutorial, then shows a TutorialDialog on the fragment's context.
                fragment.openTutorial("tutorial")
                val context = fragment.context
                TutorialDialog(context).show()
            }
            21 -> {
                val view = target as TakeMeThereView
                val holder = TakeMeThereStore.getInstance()
                val data = holder.getAllLive()
                val observer = view.liveObserver
                // observeForever ties the observer to no lifecycle, so it stays registered until
                // removeObserver is called with the same observer.
                data.observeForever(observer)
            }
            22 -> {
                val drawable = target as LocationSelection
                drawable.clearSelection()
            }
            else -> {
                val resolver = target as CurrentPositionResolver
                // The timeout dialog appears only if the resolver was not cancelled and is set to
                // show errors; the activity must be non-null at that point.
                if (!resolver.cancelled && resolver.showErrorDialog) {
                    val activity = resolver.activity
                    val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!)
                    builder.setMessage(de.talnolor.common.R.string.haf_error_current_position_timeout)
                    builder.setPositiveButton(de.talnolor.common.R.string.haf_ok, null)
                    builder.show()
                }
            }
        }
    }
}
