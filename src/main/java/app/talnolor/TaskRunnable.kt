/*
 * Runs one of many deferred actions when this Runnable is executed: taskId picks a branch, and
 * that branch casts payload to the one type it works on. Explicit branches cover ids 0 through 28,
 * and every other id treats payload as a JourneyDetailsScreen. Several branches change the
 * payload's fields while holding its lock object, so the change is never seen half done by other
 * code that takes the same lock. Branch 6 hands off to loadEmojiFonts. That method checks the
 * loader's callback under its lock, builds the emoji metadata outside the lock, then reports
 * success or failure under the lock before calling cleanUp.
 */
package app.talnolor

import android.os.Bundle
import android.os.Trace
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.SurfaceViewImplementation
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader
import androidx.emoji2.text.MetadataRepo
import de.talnolor.android.map.R
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.app.menu.adapter.DrawerEntryHolder
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.tracking.Webbug
import de.talnolor.ui.notification.viewmodel.PushUpdateListener
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.utils.putRequestParams
import java.util.Collections

/**
 * Both fields are fixed at construction. If payload is not the type that taskId's branch expects,
 * the cast throws ClassCastException when run() executes, not when the task is built.
 */
class TaskRunnable(val payload: Any, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> (payload as Refresher).refresh()
            1 -> {
                payload as CameraController.OpenCallback.PendingReopen
                // A cancelled reopen does nothing. Otherwise the owner's state must be 6, checked
                // through TalnolorUtils.checkState, before updateState(true).
                if (!payload.isCancelled) {
                    TalnolorUtils.checkState(payload.enclosing.owner.state == 6, null)
                    payload.enclosing.owner.updateState(true)
                }
            }
            // A LinkedHashSet iterates in insertion order, so updates are dispatched in the order
            // they were added, each to the object its own target() returns.
            2 -> for (update in payload as LinkedHashSet<PendingUpdate>) update.target().dispatch(update)
            // closed is set before delegate.cancel(), and both happen under the lock. close() is
            // called here only when no references remain, meaning refCount is already 0.
            3 -> synchronized((payload as SharedConnection).lock) {
                payload.closed = true
                payload.delegate.cancel()
                if (payload.refCount == 0) payload.close()
            }
            // The lock covers clearing pending, detaching current and releasing it.
            4 -> synchronized((payload as FrameQueue).lock) {
                payload.pending = null
                val pending = payload.current
                if (pending != null) {
                    // current is nulled before release(pending), so the queue no longer holds that
                    // frame once release returns.
                    payload.current = null
                    payload.release(pending)
                }
            }
            5 -> {
                payload as SurfaceViewImplementation
                payload.mOnSurfaceNotInUseListener?.let {
                    (it as SurfaceReleaseCallback).onSurfaceNotInUse()
                    // The listener is cleared after it runs, so a later run of this task finds
                    // null and does nothing.
                    payload.mOnSurfaceNotInUseListener = null
                }
            }
            6 -> loadEmojiFonts(payload as FontRequestMetadataLoader)
            // The queue's monitor is taken first and its state's lock second. isActive becomes
            // false before the flags are reset.
            7 -> synchronized(payload as SnapshotQueue) {
                payload.isActive = false
                synchronized(payload.state) {
                    // fill(false) clears every entry of the existing flags array in place and
                    // keeps its length.
                    payload.state.flags.fill(false)
                    payload.state.dirty = true
                }
            }
            8 -> (payload as TransactionStarter).driver.execute("BEGIN DEFERRED TRANSACTION", Collections.emptyList<Any?>())
            9 -> {
                payload as PendingQuery
                payload.driver.execute(payload.sql, payload.args)
            }
            10 -> {
                payload as DrawerEntryHolder
                // observeForever is not tied to a lifecycle, so each run of this task adds one
                // more HolderObserver.
                payload.liveData.observeForever(HolderObserver(payload, 1))
            }
            11 -> {
                payload as ScreenNavigation
                payload.needsUpdate = false
                val controller = payload.fragmentController
                val newState = LinkedHashMap<Navigation.Slot, Navigation.SlotState>()
                // rootStage is always first. If the current tab has no stack, only rootStage is
                // searched.
                val stages = listOf(payload.rootStage) + (payload.stacks[payload.currentTab]?.stages ?: emptyList())
                // Walk the stages from the top down and keep the topmost state of every slot
                stages.takeLastWhile { stage ->
                    for ((slot, state) in stage.slotStates) {
                        if (!newState.containsKey(slot)) {
                            newState[slot] = state
                        }
                    }
                    // Returning false stops the walk, but that stage's slots were already
                    // recorded. Example: with 3 slots, if the top stage sets 2 and the next sets
                    // the third, the walk stops there and lower stages are not read.
                    newState.size < payload.slots.size
                }
                val finishListener = NavigationFinishListener(payload)
                val transaction = controller.fragmentManager.beginTransaction()
                for ((slot, state) in newState) {
                    // Slots without a container get no fragment change, but their state is still
                    // copied into currentState below.
                    val container = controller.containers[slot] ?: continue
                    val previous = controller.currentState[slot]
                    // Slots whose state is unchanged add nothing to the transaction.
                    if (previous != state) {
                        if (state is Navigation.SlotState.Shown) {
                            // onShown fires only on a Hidden-to-Shown change. A slot with no
                            // previous entry (null) gets the replace without onShown.
                            if (previous == Navigation.SlotState.Hidden) {
                                container.onShown()
                            }
                            transaction.replace(container.containerId(), state.fragment)
                        } else if (state is Navigation.SlotState.Hidden) {
                            // onHidden fires both for a previously shown slot and for a slot with
                            // no previous entry.
                            if (previous != Navigation.SlotState.Hidden) {
                                container.onHidden()
                            }
                            val fragment = controller.fragmentManager.findFragmentById(container.containerId())
                            if (fragment != null) {
                                transaction.remove(fragment)
                            }
                        }
                    }
                }
                // commitCallback runs on commit, registered before commitNow().
                val commitCallback = ListenerRunnable(finishListener, 2)
                // runOnCommit is not allowed on a transaction added to the back stack, so this
                // transaction is kept off it.
                transaction.disallowAddToBackStack()
                transaction.runOnCommit(commitCallback)
                // commitNow executes the transaction immediately instead of scheduling it for
                // later.
                transaction.commitNow()
                // currentState is replaced only after commitNow(), with the full newState.
                controller.currentState.clear()
                controller.currentState.putAll(newState)
                // The snapshot is published only after currentState matches newState.
                payload.stateHolder.value = payload.snapshotState()
            }
            12 -> {
                payload as PushApplication
                // Each run adds another PushUpdateListener. Nothing here checks for an existing
                // one.
                payload.pushListeners.add(PushUpdateListener(payload.applicationContext))
            }
            13 -> {
                payload as TakeMeThereStore
                // postValue can be called from any thread. LiveData hands the value to observers
                // later on the main thread, and if several posts land before that, only the last
                // is delivered.
                payload.liveData.postValue(payload.all)
            }
            // Nothing happens while the fragment has no activity.
            14 -> { (payload as BaseScreenFragment).activity?.invalidateOptionsMenu() }
            15 -> {
                payload as OptionsScreen
                // The schedule call comes first. Then the adapter is re-enabled with its listener
                // detached, the options are reset, and the view is redrawn.
                payload.handler.schedule(null, 600)
                payload.optionsAdapter.setEnabled(true)
                payload.optionsAdapter.setListener(null)
                payload.resetOptions()
                payload.updateView()
            }
            16 -> (payload as SearchFragment).refreshSearch()
            17 -> ResultDispatcher.performDispatch(payload as ResultDispatcher, true)
            18 -> {
                payload as JourneyStoreTask
                // removeOnly decides whether the journey is removed from the store or stored with
                // value.
                if (payload.removeOnly) {
                    payload.store.remove(payload.request.journey)
                } else {
                    payload.store.add(payload.request.journey, payload.value)
                }
                // A fetch starts only once per payload: no pending request, not started yet, and
                // connected. Offline shows OfflineError against pendingRequest, which may be null.
                // Otherwise, for example when a fetch was already started while connected,
                // showResult runs.
                if (payload.pendingRequest == null && !payload.startedThis && payload.isConnected()) {
                    payload.fetcher = JourneyFetcher(payload.context)
                    payload.fetcher!!.load(payload.request.journey, payload.Callback(null))
                    // Setting startedThis after load keeps a later run on this payload from
                    // starting a second fetch.
                    payload.startedThis = true
                } else if (!payload.isConnected()) {
                    payload.host.showError(payload.pendingRequest, OfflineError.create())
                } else {
                    payload.showResult()
                }
            }
            19 -> {
                payload as ReachabilityMapController
                // The loading state ends before the dialog appears. A null listener on the
                // positive button just dismisses the dialog.
                payload.setLoading(false)
                val builder = AlertDialog.Builder(payload.context)
                builder.setMessage(R.string.haf_map_reachability_not_available_error)
                builder.setPositiveButton(R.string.haf_ok, null)
                builder.show()
            }
            20 -> {
                payload as DefaultMapContent
                // Accessibility focus is moved to the view first, then a selection event is
                // announced from it.
                payload.accessibilityView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                payload.accessibilityView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            }
            21 -> (payload as MapOverlayController).backStack.refresh()
            22 -> {
                payload as NavigationMapScreen
                payload.backButton.setEnabled(false)
                // arguments!! throws if the screen has no arguments. The flag chooses between
                // going back and opening a new details screen.
                val mapActionAsBack = payload.arguments!!
                    .getBoolean("de.talnolor.navigation.map.ARG_DETAILS_ACTION_AS_BACK")
                if (mapActionAsBack) {
                    (payload.navigationState as ScreenNavigation).navigateBack()
                } else {
                    val connection = payload.detailsState().connection
                    val request = payload.detailsState().requestParams
                    val navigation = payload.navigationState
                    val activity = payload.requireActivity()
                    val args = Bundle()
                    // requestParams goes into the arguments only when present, while the
                    // mapActionAsBack flag is always set to true.
                    if (request != null) {
                        putRequestParams(args, "de.talnolor.arguments.details.requestParams", request)
                    }
                    args.putBoolean("de.talnolor.arguments.details.mapActionAsBack", true)
                    val screen = ConnectionDetailsScreen()
                    screen.setArguments(args)
                    // The view model is seeded only when both values are non-null. Navigation to
                    // the screen happens either way.
                    if (activity != null && connection != null) {
                        var activityScope: String? = screen.requireArguments().getString("de.talnolor.planner.overview.viewmodel_scope")
                        // When the screen's arguments have no scope key, the scope falls back to
                        // identityHashHex(screen). The chosen value is then written back, so the
                        // screen and this provider call use the same scope string.
                        if (activityScope == null) {
                            activityScope = TalnolorUtils.identityHashHex(screen)
                        }
                        val bundle = screen.requireArguments()
                        bundle.putString("de.talnolor.planner.overview.viewmodel_scope", activityScope)
                        // Bundle.getBoolean returns false for a missing key, so the
                        // single-connection model is the default.
                        val viewModelClass = if (bundle.getBoolean("de.talnolor.planner.overview.enable_groups")) GroupConnectionViewModel::class.java else SingleConnectionViewModel::class.java
                        (TalnolorUtils.scopedViewModelProvider(activity, screen, activityScope).get(viewModelClass) as ConnectionListViewModel).setConnection(connection, null)
                    }
                    (navigation as ScreenNavigation).navigateTo(screen, null, 7)
                }
            }
            23 -> {
                payload as DialStartScreen
                val navigation = payload.navigationState
                val callback = DialResultScreen()
                (navigation as ScreenNavigation).push(callback, 7)
            }
            24 -> {
                payload as ConnectionRequestValidator
                // The third argument is passed as null.
                payload.callback.onError(payload.request, InputError.INPUT_INCOMPLETE_START_TARGET, null)
            }
            25 -> {
                payload as LauncherScreen
                val detailScreen = LauncherDetailScreen()
                (payload.navigationState as ScreenNavigation).push(detailScreen, 7)
            }
            26 -> {
                payload as ResultDialogListener
                // The dialog is dismissed before navigating back. A result, an empty Bundle, is
                // posted only when resultKey is non-null.
                payload.owner.dialog.dismiss()
                (payload.owner.navigationState as ScreenNavigation).navigateBack()
                val resultKey = payload.owner.resultKey
                if (resultKey != null) {
                    FragmentResultManager.setResult(resultKey, Bundle())
                }
            }
            27 -> {
                payload as ConnectionOverviewFragment
                // The new value is the inverse of the current one. Example: if the matrix is
                // visible, "false" is logged and the event type is "horizontal".
                val newMatrixVisibility = !payload.isMatrixVisible()
                (payload.loggerLazy.value as KeyValueLogger).log("matrixVisbility", newMatrixVisibility.toString())
                payload.setMatrixVisible(newMatrixVisibility)
                Webbug.trackEvent("tripplanner-overview-mode-changed", Webbug.Param("type", if (newMatrixVisibility) "vertical" else "horizontal"))
            }
            28 -> {
                payload as ConnectionRequestScreen
                val journey = SelectedJourney.journey
                if (journey != null) {
                    // Both the location and request.stop come from stop index 0, so the journey
                    // needs at least one stop.
                    val request = ConnectionRequest(journey.allStops.getStop(0).location, null)
                    request.journey = journey
                    request.stop = journey.allStops.getStop(0)
                    // The request is pushed before scrolling. With no selected journey, neither
                    // the push nor the scroll happens.
                    RequestStore.push(request)
                    payload.scrollTo(200)
                }
            }
            else -> {
                val detailsScreen = payload as JourneyDetailsScreen
                // A refresh happens only when the map is not shown and a details fragment exists.
                if (!detailsScreen.isMapShown) {
                    detailsScreen.detailsFragment?.refresh()
                }
            }
        }
    }

    /**
     * Every access to loader.callback is made under loader.lock. Building the font runs outside
     * that lock.
     */
    private fun loadEmojiFonts(loader: FontRequestMetadataLoader) {
        synchronized(loader.lock) {
            // Returns without work and without calling loader.cleanUp() when loader.callback is null.
            if (loader.callback == null) {
                return
            }
        }

        try {
            // Any exception here, including from retrieveFontInfo, goes to the outer catch and
            // ends in onFailed and cleanUp.
            val result = loader.retrieveFontInfo()
            val resultCode = result.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) {}
            }
            // Any non-zero code fails. Example: code 1 gives "fetchFonts result is not OK. (1)".
            // Code 2 briefly takes the lock and then fails the same way.
            if (resultCode != 0) {
                throw java.lang.RuntimeException(
                    "fetchFonts result is not OK. ($resultCode)",
                )
            }
            val metadataRepo: MetadataRepo
            try {
                // The nested finally blocks pair each beginSection with an endSection, so both
                // trace sections close even if mmap or parse throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val family = TypefaceCompat.createFromFontInfo(loader.context, null, arrayOf(result), 0)
                val buffer = TypefaceCompatUtil.mmap(loader.context, null, result.uri)
                // A null from either call becomes an exception and is reported through onFailed.
                if (buffer == null || family == null) {
                    throw java.lang.RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    metadataRepo = MetadataRepo(family, MetadataParser.parse(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(loader.lock) {
                // loader.callback is read again under the lock. If it is null now, the result is dropped.
                val callback = loader.callback
                if (callback != null) {
                    callback.onLoaded(metadataRepo)
                }
            }
            // cleanUp runs outside the lock, after the callback has been offered the result.
            loader.cleanUp()
        } catch (t: Throwable) {
            synchronized(loader.lock) {
                val callback = loader.callback
                if (callback != null) {
                    callback.onFailed(t)
                }
            }
            loader.cleanUp()
        }
    }

}
