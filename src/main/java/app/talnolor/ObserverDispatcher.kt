/*
 * Routes LiveData emissions to many kinds of screen, view and holder, choosing the behaviour by
 * the caseIndex fixed at construction. Each branch casts target and the observed value to its own
 * types, so a mismatched pairing throws ClassCastException when a value arrives. Some branches use
 * only the value's arrival, ignore its content and just refresh the target. Any index without its
 * own branch treats the target as a CountDisplay.
 */
package app.talnolor

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import de.talnolor.app.debug.LogDetailsActivity
import de.talnolor.app.menu.TalnolorBottomNavigationProvider
import de.talnolor.home.view.HomeModuleRssView
import de.talnolor.location.LocationScreen
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.data.getLiveMapConfiguration
import de.talnolor.maps.events.CameraEvent
import de.talnolor.spf.R
import de.talnolor.spf.ui.BookingStatusView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ClientInfoUtils
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.DateTimeUtils
import de.talnolor.utils.UiUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.isItTrue
import de.talnolor.utils.logger.RequestLogEntry
import java.util.LinkedList

class ObserverDispatcher(val target: Any?, val caseIndex: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(it: Any?) {

        when(caseIndex){
            0 -> {
                val host = target as NavigationMenuHost
                val isTicketShopEnabled = it as Boolean?
                // update bottom navigation entry
                val provider = host.navigationMenuProvider
                if (provider is TalnolorBottomNavigationProvider) {
                    // A null or false value shows the plain tickets title. Only true switches the
                    // entry to the active tickets title.
                    provider.modifyEntry(host, "ticket_shop", host.getString(if (isTicketShopEnabled == true) R.string.haf_nav_title_active_tickets
                    else R.string.haf_nav_title_tickets))
                }
                // Pending menu changes are applied even when the provider is not the bottom
                // navigation type and nothing was modified.
                host.navigationMenuProvider.applyPendingChanges()
            }
            1 -> {
                val activity = target as LogDetailsActivity
                val entry = it as RequestLogEntry?

                val viewModel = activity.obtainViewModel()

                // The entry is stored before the null check. A null entry therefore clears
                // currentEntry but posts nothing, and the previously posted fields stay as they
                // were.
                viewModel.currentEntry = entry

                if (entry != null) {
                    // Request and response bodies load on background threads. The fields below use
                    // postValue, which can be called from any thread and delivers on the main
                    // thread.
                    ConcurrencyUtils.runOnBackgroundThread {
                        viewModel.loadRequestContent(entry)
                    }
                    val response = entry.response
                    if (response != null) {
                        ConcurrencyUtils.runOnBackgroundThread {
                            viewModel.loadResponseContent(entry, response)
                        }
                    }
                    viewModel.time.postValue(entry.time)
                    viewModel.httpMethod.postValue(entry.httpMethod)
                    viewModel.url.postValue(entry.url)
                    entry.requestHeaders?.let { requestHeaders ->
                        viewModel.requestHeaders.postValue(viewModel.formatHeaders(requestHeaders))
                    }
                    entry.responseHeaders?.let { responseHeaders ->
                        viewModel.responseHeaders.postValue(viewModel.formatHeaders(responseHeaders))
                    }
                }
            }
            2 -> {
                val panel = target as TextPanel
                val text = it as CharSequence?
                panel.textView.value?.apply{
                    setText(text)
                }

            }
            3 -> {
                val state = target as EmergencyContactEditor.InputState
                val drawable = it as Drawable?
                state.hasDrawable = drawable != null
                val contact = state.editor.contact
                // Uses reference identity, so a different but equal drawable instance still counts
                // as changed. A missing contact always counts as changed.
                state.drawableChanged = contact == null || contact.drawable !== drawable
                state.update()
            }
            4 -> {
                val screen = target as ResultListScreen
                val results = it as List<*>
                val adapter = screen.adapter
                // Locks the adapter so concurrent emissions cannot interleave the diff and the
                // list swap.
                synchronized(adapter){
                    // Copies the emitted list so later changes to it cannot alter the adapter's
                    // items.
                    val newItems = ArrayList(results)
                    // The diff must run before the clear below. DiffUtil reads both lists during
                    // this call, so clearing first would diff against an empty old list. Move
                    // detection is enabled.
                    val diffResult = DiffUtil.calculateDiff(
                            ResultsDiffCallback(adapter.items, newItems)
                            , true)
                    adapter.items.clear()
                    adapter.items.addAll(newItems)
                    diffResult.dispatchUpdatesTo(adapter)
                }

            }
            5 -> {
                val screen = target as EventsScreen
                val eventGroups = it as Collection<*>?
                val container = screen.eventFilterBar
                // A null filter bar skips the update. A null group collection is passed on
                // unchanged.
                container?.setEventGroups(eventGroups)
            }
            6 -> {
                val screen = target as ItemListScreen
                val adapterItems: MutableList<*> = it as MutableList<*>

                // The screen keeps the emitted list itself, while the adapter receives a copy of
                // its elements.
                screen.items = adapterItems

                val adapter = screen.adapter
                adapter.items.clear()
                adapter.items.addAll(adapterItems)
            }

            7 -> {
                val view = target as HomeModuleRssView
                val rssFeedItem = it as RssFeedItem
                // Feeds arriving while the view is not visible are dropped entirely, caption
                // included.
                if (view.isVisible) {
                    view.cachedCaption = rssFeedItem.channel.name
                    view.adapter.submitFeed(rssFeedItem)
                    view.showProgress(false)
                    view.updateCaption(rssFeedItem)
                    if (AppUtils.isRtl(view.context)) {
                        // In right-to-left layouts, the pager jumps to the last page. For example,
                        // 5 items select index 4.
                        view.pager?.currentItem = view.adapter.itemCount - 1
                    }
                }
            }
            8 -> {
                val visibilityTarget = target as VisibilityTarget
                val isVisible: Boolean? = it as Boolean?
                visibilityTarget.setVisible(isItTrue(isVisible))
            }
            9 -> {
                val screen = target as LocationScreen
                val visible: Boolean? = it as Boolean?

                if (isItTrue(visible)) {
                    // Both paths set the active flag before refreshing, so refresh sees the new
                    // value.
                    screen.stationTableOptions.active = true
                    screen.stationTableOptions.refresh()
                } else {
                    screen.stationTableOptions.active = false
                    screen.stationTableOptions.refresh()
                }
            }
            10  ->{
                val screen = target as SearchOptionsScreen
                val isActive = it as Boolean?
                val shouldShowDelete = (isActive == true)

                screen.extendedOptionsButton.setActivated(shouldShowDelete)

                screen.extendedOptionsButton.contentDescription =
                    (if (shouldShowDelete) screen.getString(R.string.haf_descr_options_extended_search_options_checked) else screen.getString(
                        R.string.haf_descr_options_extended_search_options))

                val scheduledRequestsListView = screen.optionDescriptionView
                // Swipe-to-delete needs both an active state and the
                // REQUEST_OPTION_SWIPE_TO_DELETE config flag, which defaults to false.
                scheduledRequestsListView?.setSwipeEnabled(shouldShowDelete && AppConfig.instance.getBoolean("REQUEST_OPTION_SWIPE_TO_DELETE", false))
            }
            11 -> {
                val screen = target as StatusScreen
                val status = it as LoadStatus?
                screen.refresh()
            }
            12 -> {
                val screen = target as LoadingScreen
                val loadStatus = it as LoadStatus
                screen.isLoading = loadStatus === LoadStatus.LOADING
                // Any status other than LOADING counts as finished. It records the load time,
                // clears the pending reload and evaluates client info with consent DENIED.
                if (!screen.isLoading) {
                    screen.lastLoadTime = DateTimeUtils.getCurrentTimeMillis()
                    screen.reloadPending = false
                    ClientInfoUtils.evaluateServersideClientInfo(screen.context, ClientInfoConsent.State.DENIED, null)
                }
                screen.updateLoadingState()
            }
            13 -> {
                val refreshableView = target as RefreshableView
                val newValue = it as Boolean?
                refreshableView.refresh()
            }
            14 -> {
                val liveData = target as CombinedLiveData
                val mapConfiguration = it as MapConfiguration
                val showLivemapButton = mapConfiguration.getLiveMapConfiguration()?.livemapButton == true
                // The button flag is true only when livemapButton is set and not both filters are
                // on. For example, button, connection filter and journey filter all true give
                // false. Button and connection filter true with journey filter false give true.
                if(showLivemapButton
                    && mapConfiguration.getLiveMapConfiguration()?.connectionFilter == true
                    && mapConfiguration.getLiveMapConfiguration()?.journeyFilter==true){
                    liveData.value = false
                }
                else liveData.value = showLivemapButton
            }
            15 -> {
                val screen = target as MarkerListScreen
                val markerItems: MutableList<*>? = it as MutableList<*>?
                screen.contentView?.findViewById<TextView>(de.talnolor.android.map.R.id.text_error_message)?.visibility =
                    if (markerItems.isNullOrEmpty()) View.VISIBLE else View.GONE
                screen.adapter.submitList(markerItems)
            }
            16 -> {
                val controller = target as MapButtonController
                val cameraEvent = it as CameraEvent
                val cameraEventCenter = cameraEvent.getCenter()
                // Without a center, the button keeps its current alpha.
                if (cameraEventCenter == null) {
                    // no valid location
                    return
                }
                var visible = false
                // At the same zoom, the button fades in only if the center moved more than 50
                // latitudeE6 or longitudeE6 units on either axis. For example, a latitude
                // difference of 51 shows it and 50 does not. A null controller center keeps it
                // hidden. Any zoom change shows it.
                if (cameraEvent.zoom == controller.zoom) {
                    val mapCenter = controller.center
                    if (mapCenter != null) {
                        visible = Math.abs(cameraEventCenter.latitudeE6 - mapCenter.latitudeE6) > 50 || Math.abs(cameraEventCenter.longitudeE6 - mapCenter.longitudeE6) > 50
                    }
                } else {
                    visible = true
                }
                val mapButton = controller.findButton()
                mapButton?.animate()
                    ?.alpha(if (visible) 1f else 0f)
                    ?.setListener(ButtonFadeListener(visible, controller))
                    ?.start()
            }
            17 -> {
                val presenter = target as ListPresenter
                val items = it as List<Any>?
                presenter.display(presenter.convert(items))
            }
            18  ->{
                val binding = target as ToggleBinding
                val enabled = it as Boolean?
                if (enabled == binding.enabled) {
                    return
                }
                binding.enabled = enabled
                // Both null and false count as disabled. For true, the item is reported as added
                // before onEnabled fires.
                if (enabled != true) binding.onDisabled.invoke(binding.item)
                else {
                    binding.onItemsAdded.invoke(CollectionUtil.asList(binding.item))
                    binding.onEnabled.invoke(binding.item)
                }
            }
            19 -> {
                val screen = target as GroupedListScreen
                // The emitted list is unused. Content is rebuilt from the group registry instead.
                val entryList = it as List<*>?
                screen.adapter.items = LinkedList()
                screen.adapter.headerPositions = LinkedList()
                val options = GroupRegistry.get(screen.adapter.context).groups.value.orEmpty()
                for (entry in options.entries) {
                    (if(screen.adapter.keyPrefix == null) true else entry.key.startsWith(screen.adapter.keyPrefix  ?:return))
                    .also {
                        if(!it) return@also
                        if (screen.adapter.showHeaders) {
                            screen.adapter.items.add(entry.value)
                            // Each header's index is recorded right after it is added. For
                            // example, groups A with 2 entries and B with 1 give items [A, a1, a2,
                            // B, b1] and header positions [0, 3].
                            screen.adapter.headerPositions.add(screen.adapter.items.size - 1)
                        }
                        screen.adapter.items.addAll(GroupRegistry.getEntries(screen.adapter.context, entry.key, null))
                    }
                }
                // A full rebuild needs a full change notification, because no per-item changes are
                // tracked.
                screen.adapter.notifyDataSetChanged()
            }
            20 -> {
                val screen = target as AvatarScreen
                val avatarInfo = it as AvatarInfo
                screen.dragAndDropLayout.setAvatarFace(avatarInfo.face)
            }
            21 -> {
                val stateData = target as BookingStateHolder.StateData
                val bookingState = it as BookingState?
                stateData.refresh()
            }
            22 -> {
                val screen = target as DetailScreen
                val detailState = it as DetailState?
                screen.updateView()
            }
            23 -> {
                val view = target as BookingStatusView?
                val status = it as BookingStatus?
                if (view != null) {
                    // A new binder is created for each status, and a null view is skipped.
                    BookingStatusBinder(view).bind(status)
                }
            }
            24 -> {
                val group = target as Group?
                if (it as Boolean) {
                    ViewUtils.setVisible(group, true)
                }
            }
            25 -> {
                val loadingDialog = target as androidx.appcompat.app.AlertDialog
                // A null value throws on this non-null cast.
                val show = it as Boolean
                if(show) {
                    loadingDialog.show()
                }
                else {
                    loadingDialog.dismiss()
                }
            }
            26 -> {
                val screen = target as OfflineFallbackScreen
                // Every emission shows the hint, whatever the value.
                UiUtils.showToast(screen.context, R.string.haf_offline_fallback_hint)
            }
            27 -> {
                val adapter = (target as TariffScreen).adapter
                val newItems = it as MutableList<*>?
                val diffResult = DiffUtil.calculateDiff(
                        TariffAdapter.TariffDiffCallback(adapter.items, newItems)
                        , true)
                adapter.items.clear()
                if (newItems != null) {
                    adapter.items.addAll(newItems)
                }
                // Updates go through TariffUpdateCallback with the adapter passed twice, rather
                // than to the adapter directly.
                diffResult.dispatchUpdatesTo(TariffUpdateCallback(adapter, adapter))
            }
            28 -> {
                val screen = target as ListUpdateScreen
                // Any index not matched above is handled here, which requires the target to be a
                // CountDisplay.
                screen.adapter.submitList(it as MutableList<*>?)
            }
            else -> {
                (target as CountDisplay).update()
            }

        }
    }
}
