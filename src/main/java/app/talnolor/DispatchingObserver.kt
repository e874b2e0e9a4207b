/*
 * Routes LiveData changes to many different UI owners through one Observer class that carries an
 * owner object and an integer kind. onChanged picks a branch by kind, casts the owner and the
 * emitted value to the types that branch expects, and then applies the change. Most branches write
 * a value into a view, toggle visibility or progress, or tell the owner to update. A few start
 * navigation, register further observers, or rebuild a whole connection details screen. Owner and
 * kind are fixed at construction, so each kind must be paired with its matching owner type, or the
 * first emitted value ends in a ClassCastException.
 */
package app.talnolor

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import de.talnolor.android.map.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.GeoPoint
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.floorchooser.FloorChooserBottomSheetContent
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.tariff.xbook.ui.BookingEntryView
import de.talnolor.tariff.xbook.ui.TaxiDetailBookingEntryView
import de.talnolor.tracking.Webbug
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.ExpandView
import de.talnolor.ui.view.FavoriteAndDistanceView
import de.talnolor.ui.view.ProductLineView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.Result
import de.talnolor.utils.StringUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.isItTrue
import de.talnolor.utils.livedata.bindText
import de.talnolor.utils.livedata.bindVisibleOrGoneOnNull
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.material.SnackbarUtils
import de.talnolor.utils.setVisible
import de.talnolor.utils.showToast

import kotlin.reflect.KFunction

/**
 * Observer shared by several screens and views; [kind] selects how a change is applied to [owner].
 */
class DispatchingObserver(val owner: Any, val kind: Int) : Observer<Any?> {
    /**
     * Branches that cast the value to a non-null type (kinds 3, 6, 10, 14 and 23) throw when the
     * LiveData emits null; the branches that use nullable casts accept null and handle it as
     * shown. Kinds 2, 9, 13, 17, 22, 27 and the fallback ignore the value entirely and use the
     * change only as a trigger.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val fragment = owner as ErrorMessageFragment
                val text = value as CharSequence?
                val textView = fragment.messageView.value
                // If messageView currently yields null, the new text is dropped, and nothing keeps
                // it for a later view.
                textView?.text = text
            }
            1 -> {
                val fragment = owner as TextScreen
                val text = value as CharSequence?
                val textView = fragment.textView.value
                textView?.text = text
            }
            2 -> {
                // The emitted value is not read; any change just asks the owner to refresh itself.
                val updater = owner as IconUpdater
                updater.update()
            }
            3 -> {
                val eventAdapter = owner as EventAdapter
                val loading = value as Boolean
                eventAdapter.loadingIndicator.setProgressMode(loading)
            }
            4 -> {
                val screen = owner as TariffListScreen
                // The flag defaults to false, so unless it is set the branch reuses an existing
                // map screen instead of building a new MapPlannerScreen.
                if (AppConfig.instance.getBoolean("MAP_PLANNER", false)) {
                    val mapPlanner = MapPlannerScreen()
                    mapPlanner.mapState = screen.mapState
                    ScreenTransition.Builder(mapPlanner).navigate(screen.getNavigation())
                } else {
                    // A "mobilitymap" screen is preferred and "livemap" is the fallback; if
                    // neither is found, no navigation happens and the map state is not applied
                    // anywhere.
                    var entry = screen.findScreen("mobilitymap", "mobilitymap")
                    if (entry == null) {
                        entry = screen.findScreen("livemap", "livemap")
                    }
                    if (entry != null) {
                        (screen.getNavigation() as ScreenNavigation).navigate(entry.screen, entry.params, 12)
                        // The map state is handed to the map screen's view model only after
                        // navigating to it; the second argument is true only on non-tablet
                        // layouts.
                        val mapViewModel =
                            MapViewModel.forScreen(screen.requireActivity(), entry.screen as MapScreen)
                        mapViewModel.setMapState(screen.mapState, !AppUtils.isTabletLayout)
                    }
                }
            }
            5 -> {
                val favoriteView = owner as FavoriteAndDistanceView
                val location = value as GeoPoint?
                favoriteView.setCurrentLocation(location)
            }
            6 -> {
                val screen = owner as StationBoardScreen
                val viewModel = value as StationBoardViewModel
                screen.viewModel = viewModel
                // The same request flag later decides what the search shows; here it only picks
                // the tracked type, "departures" or "arrivals".
                val type = if (viewModel.requestParams.isDeparture) "departures" else "arrivals"
                Webbug.trackScreen(
                    screen.requireActivity(),
                    "stationboard-overview",
                    Webbug.Param("type", type)
                )
                val dateView = screen.dateView
                if (dateView != null) {
                    // A missing request time falls back to now for both the visible date and its
                    // description.
                    var time = viewModel.requestParams.time
                    if (time == null) {
                        time = DateTime()
                    }
                    // One instant is formatted twice: NORMAL for the visible text and DESCRIPTION
                    // for the accessibility content description.
                    dateView.text = StringUtils.getNiceDate(
                        screen.screenContext.value.context,
                        time, false, DateFormatType.NORMAL
                    )
                    dateView.contentDescription = StringUtils.getNiceDate(
                        screen.screenContext.value.context,
                        time, false, DateFormatType.DESCRIPTION
                    )
                }
                screen.setTitle(viewModel.title)
                // These observers are bound to viewLifecycleOwner, so LiveData stops delivering to
                // them once the screen's view is destroyed.
                viewModel.entries.observe(screen.viewLifecycleOwner, FragmentLiveDataObserver(screen, 12))
                viewModel.result.observe(screen.viewLifecycleOwner, ScreenLiveDataObserver(screen, 7))
                val infoView = screen.infoView
                if (infoView != null) {
                    infoView.bindText(screen.viewLifecycleOwner, viewModel.infoText)
                    // Text and visibility are both bound to infoText, so a null value hides the
                    // view instead of showing an empty line.
                    infoView.bindVisibleOrGoneOnNull(screen.viewLifecycleOwner, viewModel.infoText)
                }
                val hintView = screen.hintView
                if (hintView != null) {
                    hintView.bindText(screen.viewLifecycleOwner, viewModel.hintText)
                    hintView.bindVisibleOrGoneOnNull(screen.viewLifecycleOwner, viewModel.hintText)
                }
                val eventHandler = ScreenEventHandler(screen, 9)
                viewModel.messageEvent.observeEvent(screen.viewLifecycleOwner) { eventHandler.invoke(it) }
                val adapter = screen.adapter
                val entries = viewModel.entries
                // The adapter is detached from its previous entries source before the new one is
                // attached, so rows from an earlier view model cannot keep arriving. If the
                // lifecycle owner reference yields null, the adapter stays detached and its source
                // field keeps the old LiveData.
                adapter.source?.removeObserver(adapter.observer)
                val lifecycleOwner = adapter.lifecycleOwnerRef.get()
                if (lifecycleOwner != null) {
                    adapter.source = entries
                    entries.observe(lifecycleOwner, adapter.observer)
                }
                // A search starts only when the view model holds no result yet, so a view model
                // that already has data is shown without a new request.
                if (viewModel.result.value == null) {
                    viewModel.search(viewModel.searchParams)
                }
            }
            7 -> {
                val content = owner as FloorChooserBottomSheetContent
                val adapter = content.floorAdapter
                // Floors become null when the content has no view model; the adapter is then
                // redrawn in full with that null list.
                adapter.floors = content.viewModel?.floors?.value
                adapter.notifyDataSetChanged()
            }
            8 -> {
                val screen = owner as ConnectionHistoryScreen
                val message = value as SnackbarMessage?
                if (message != null) {
                    val snackbar =
                        SnackbarUtils.createSnackbar(screen.connectionHistoryView.value, message.text, message.duration) ?: return
                    // The action and the optional callback are attached before show(), so they are
                    // in place for the snackbar's whole lifetime.
                    snackbar.setAction(message.actionText, message.action)
                    val callback = message.callback
                    if (callback != null) {
                        snackbar.addCallback(callback)
                    }
                    snackbar.show()
                }
            }
            9 -> {
                val controller = owner as RequestInputController
                // The input view is always refreshed, but the result view is reset only when a
                // result controller exists.
                controller.inputView.update()
                val resultController = controller.resultController
                if (resultController != null) {
                    resultController.resultView.reset()
                }
            }
            10 -> {
                val listView: ItemListView = owner as ItemListScreen
                // Generic types are erased at runtime, so this cast checks only that the value is
                // a List, not what its elements are.
                val items = value as List<Nothing>
                listView.setItems(items)
            }
            11 -> {
                // The owner is called as a one-argument function with a Set or null; any other
                // value type fails at the cast.
                val function = owner as (Any?) -> Any?
                val items = value as Set<*>?
                function.invoke(items)
            }
            12 -> {
                // Invoking the KFunction through the (Any?) -> Any? type works only if the
                // function object takes exactly one parameter, which receives the Float or null.
                val function = owner as KFunction<*>
                val number = value as Float?
                (function as (Any?) -> Any?).invoke(number)
            }
            13 -> {
                val screen = owner as MenuScreen
                // The stored menu item is replayed through the activity's option handling as if
                // the user had tapped it.
                screen.requireActivity()
                    .onOptionsItemSelected(screen.menuItem.value as MenuItem)
            }
            14 -> {
                val mapContent = owner as DefaultMapContent
                val state = value as LiveMapState
                // The active state picks one of two drawables; the button shows no other state.
                mapContent.liveMapButton.setImageResource(
                    if (state.isActive) R.drawable.haf_mapplanner_livemap_active else R.drawable.haf_mapplanner_livemap_inactive
                )
            }
            15 -> {
                val screen = owner as NavigationScreen
                val color = value as Int?

                if (screen.headerView != null) {
                    // A header without a background gets a plain color, falling back to a resource
                    // color when the value is null. A header that has a background is tinted
                    // instead, and a null color clears the tint.
                    if (screen.headerView.background == null) {
                        screen.headerView.setBackgroundColor(
                            color
                                ?: ContextCompat.getColor(
                                    screen.requireContext(),
                                    de.talnolor.spf.R.color.haf_navigation_head_complete
                                )
                        )

                    } else {
                        // OR-ing with 0xFF000000 forces full opacity while keeping the RGB part:
                        // 0x00336699 and 0x80336699 both become 0xFF336699. SRC_IN then paints the
                        // background's shape in that single color.
                        screen.headerView.background.colorFilter = color?.let { PorterDuffColorFilter(0xFF000000.toInt() or it, PorterDuff.Mode.SRC_IN) }
                    }
                }
            }
            16 -> {
                val activity = owner as QrCodeScannerActivity
                val result = value as Result<*>?
                if (result != null) {
                    // Success returns RESULT_OK with the data as a String extra and closes the
                    // activity. Failure shows the error dialog. A null result or any other Result
                    // subtype does nothing.
                    if (result is Result.Success) {
                        activity.setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra("de.talnolor.extras.QR_CODE", result.data as String?)
                        )
                        activity.finish()
                    } else if (result is Result.Failure) {
                        // The error dialog must already exist when a Failure arrives; the !!
                        // throws otherwise.
                        activity.errorDialog.value!!.show()
                    }
                }
            }
            17 -> {
                val section: UpdatableSection = owner as OverviewList.Section
                section.update()
            }
            18 -> {
                val screen = owner as HintScreen
                // Null is handled like "hidden": setVisible receives false, so the hint shows only
                // when the value is exactly false.
                val hidden = value as Boolean?
                screen.hintView.setVisible(if (hidden != null) !hidden else false)
            }
            19 -> {
                val screen = owner as TariffScreen
                val showRefresh = value as Boolean?
                // refreshMenuAction is created on first use; reading it before that fails
                val hasAction = try {
                    screen.refreshMenuAction
                    true
                } catch (e: UninitializedPropertyAccessException) {
                    false
                }
                // True adds the action, creating it on the first call and reusing it afterwards.
                // False or null removes it, but only if it was ever created.
                if (showRefresh == true) {
                    if (!hasAction) {
                        // Creating the action once means a later removeMenuAction gets the same
                        // instance that was added.
                        screen.refreshMenuAction = RefreshMenuAction(0, DispatchRunnable3(screen, 13))
                    }
                    screen.addMenuAction(screen.refreshMenuAction)
                } else if (hasAction) {
                    screen.removeMenuAction(screen.refreshMenuAction)
                }
            }
            20 -> {
                val screen = owner as TariffSearchFragment
                // A non-null location is required; the !! throws on null. Its name fills both the
                // field text and the formatted content description.
                val location = value as Location?
                screen.startInputView?.text = location!!.getName()
                screen.startInputView?.contentDescription = screen.requireContext()
                    .getString(de.talnolor.spf.R.string.haf_descr_tariffsearchscreen_tariff_from, location!!.getName())
            }
            21 -> {
                val screen: SearchScreen = owner as SearchInputScreen
                val query = value as String?
                screen.setQuery(query)
            }
            22 -> {
                val entryView: BookingEntryView = owner as TaxiDetailBookingEntryView
                // The value is ignored; any change sets the same fixed error string on the entry
                // view.
                entryView.setError(de.talnolor.spf.R.string.haf_xbook_provider_taxi_deutschland)
            }
            23 -> {
                val group = owner as Group
                val errorVisible = value as Boolean
                // This branch can only show the group; false leaves whatever visibility it already
                // had.
                if (errorVisible) {
                    group.setVisible(true)
                }
            }
            24 -> {
                val screen = owner as LoadingScreen
                // Null counts as not loading, so the progress mode is switched off.
                val loading = value as Boolean?
                screen.getViews().progressButton.setProgressMode(loading == true)
            }
            25 -> {
                val textView = owner as TextView
                val product: Journey? = value as Journey?
                if (product != null) {
                    textView.text = product.name
                }
            }
            26 -> {
                val screen = owner as ConnectionDetailsScreen
                val flag = value as Boolean?
                val active = flag == true
                // Posting to the content view defers the update until the view's message queue
                // runs it; null maps to inactive.
                screen.contentView.post(ViewUpdateRunnable(screen, active, 3))
            }
            27 -> {
                val adapter = owner as GroupedAdapter
                adapter.refresh()
            }
            28 -> {
                val screen = owner as ConnectionDetailsScreen
                val details = value as ConnectionDetailsResult?
                if (details != null) {
                    val group = details.group
                    // The connection key is taken from the group only while none is set, so a
                    // later group never overwrites it.
                    if (group != null && screen.connectionKey == null) {
                        screen.connectionKey = group.getConnectionKey()
                    }
                    val groupHolder = screen.groupHolder
                    groupHolder.group = group
                    if (group != null) {
                        groupHolder.requestParams = group.request
                    }
                    val connection = details.connection
                    // Request parameters are built once. They come from the group's request when
                    // there is one; otherwise they come from the connection's departure and
                    // arrival with the current time. If both are null, they stay null.
                    if (screen.requestParams == null) {
                        if (group != null) {
                            screen.requestParams = ConnectionRequestParams(group.request)
                        } else if (connection != null) {
                            screen.requestParams = ConnectionRequestParams(
                                connection.getDeparture().location,
                                connection.getArrival().location,
                                DateTime()
                            )
                        }
                    }
                    screen.showConnection(connection)
                    // Tariffs are requested only when the connection has no tariff info and the
                    // refresh mode is CON_DETAILS; in every other case the tariff progress is
                    // hidden.
                    if (!connection.hasTariffInfo() && AppConfig.instance.getTariffRefreshMode() == MainConfig.TariffRefreshMode.CON_DETAILS) {
                        val tariffViewModel = screen.tariffViewModel
                        tariffViewModel.runRequest(tariffViewModel.tariffState, TariffRequest(connection, null))
                    } else {
                        screen.showTariffProgress(false)
                    }
                    val controller = screen.connectionController
                    // On the first delivery a controller is built and its listeners are wired.
                    // Later deliveries rebuild its views only when a different connection object
                    // arrives, compared by identity, so re-emitting the same instance changes
                    // nothing here.
                    if (controller == null) {
                        val newController = ConnectionRefreshController(
                            screen.requireActivity(),
                            Screens.host(screen),
                            screen.getNavigation(),
                            connection
                        )
                        screen.connectionController = newController
                        newController.actionListener = ConnectionActionListener(screen, connection, 4)
                        newController.detailsCallback = ConnectionDetailsCallback(screen)
                        newController.screenListener = screen.ScreenListener(null)
                        if (newController.showTimer) {
                            newController.header.setTimer()
                        }
                    } else if (controller.connection !== connection) {
                        controller.connection = connection
                        controller.header.setConnection(connection)
                        // Views are cleared before fillViews so the new connection's views are not
                        // appended after the old ones.
                        controller.views.clear()
                        controller.fillViews(controller.views)
                        screen.connectionController!!.refresh()
                    }
                    screen.sectionsView.setAdapter(screen.connectionController)
                    if (screen.attributeListView != null) {
                        // Attributes are collected from every expanded product line and keyed by
                        // id, so duplicates across sections appear once, in first-seen order. For
                        // example, sections with A,B and B,C yield A,B,C.
                        val attributes = LinkedHashMap<Any?, JourneyAttribute>()
                        for (view in screen.connectionController!!.views) {
                            if (view is ExpandView) {
                                val content = view.contentView
                                if (content is ProductLineView) {
                                    for (journeyProperty in content.properties) {
                                        attributes[journeyProperty.item.id] = journeyProperty.item
                                    }
                                }
                            }
                        }
                        val propertyList = PropertyList<JourneyAttribute>()
                        for (attribute in attributes.values) {
                            val listedProperty = ListedProperty(attribute, SectionRange(-1, -1, null))
                            propertyList.items.add(listedProperty)
                        }
                        // If no attributes are found, the list is hidden completely (GONE) rather
                        // than shown empty.
                        if (propertyList.size() == 0) {
                            screen.attributeListView.visibility = View.GONE
                        } else {
                            val attributeAdapter = AttributeListAdapter(screen.context, propertyList, null)
                            screen.attributeListView.setAdapter(attributeAdapter)
                            screen.attributeListView.visibility = View.VISIBLE
                        }
                    }
                    // Both binders get the new connection before update(), so they never render
                    // with the previous one.
                    screen.connectionBinder.setConnection(connection)
                    screen.connectionBinder.update()
                    screen.detailsBinder.setConnection(connection)
                    screen.detailsBinder.update()
                    screen.updateViews()
                    Screens.host(screen).update()
                    if (screen.mapContainer != null) {
                        screen.updateMap(connection)
                    }
                    // On a requested reload, the key is looked up when possible; a lookup result
                    // of any other type clears the key. The reload itself runs only while the
                    // device is online.
                    if (isItTrue(screen.reloadRequested)) {
                        if (ConnectionLookup.canLookUp(connection)) {
                            val lookup = ConnectionLookup.getInstance() as DefaultConnectionLookup
                            val lookupResult = lookup.lookUp(connection)
                            screen.connectionKey =
                                if (lookupResult is ConnectionLookupResult) lookupResult.getKey() else null
                        }
                        if (AppUtils.isDeviceOnline(screen.requireContext())) {
                            screen.reload()
                        }
                    }
                    // With the pager enabled, the indicator is visible only when there is a group,
                    // and INVISIBLE otherwise so it keeps its layout space. Without the pager, it
                    // is hidden.
                    if (screen.pageIndicator != null && AppConfig.instance.isConnectionPagerEnabled()) {
                        screen.pageIndicator.visibility = if (group != null) View.VISIBLE else View.INVISIBLE
                    } else {
                        screen.pageIndicator.setVisible(false)
                    }
                    // Without a group, or with the pager disabled, the screen shows a single
                    // header and hides the pager; otherwise it shows the pager and hides the
                    // header.
                    if (group == null || !AppConfig.instance.isConnectionPagerEnabled()) {
                        if (screen.connectionPager != null) {
                            screen.connectionPager.visibility = View.GONE
                        }
                        if (screen.connectionHeader != null) {
                            screen.connectionHeader.setConnection(
                                screen.requestParams,
                                connection,
                                -1,
                                false,
                                true,
                                null,
                                "ConnectionDetailsHeaderInfo",
                                null
                            )
                            screen.connectionHeader.visibility = View.VISIBLE
                        }
                    } else {
                        if (screen.pagerAdapter == null) {
                            // The pager adapter is created lazily and assigned only when the pager
                            // does not already use it, so the pager is not reset by setting the
                            // same adapter again.
                            screen.pagerAdapter = ConnectionPagerAdapter(screen.requireContext())
                        }
                        if (screen.connectionPager != null && screen.connectionPager.adapter !== screen.pagerAdapter) {
                            screen.connectionPager.adapter = screen.pagerAdapter
                        }
                        screen.pagerAdapter!!.group = group
                        screen.pagerAdapter!!.notifyDataSetChanged()
                        if (screen.connectionPager != null) {
                            screen.connectionPager.visibility = View.VISIBLE
                        }
                        if (screen.connectionPager != null) {
                            var position: Int
                            position = -1
                            var index = 0
                            // The scan has no break, so the last connection with a matching
                            // identifier wins. With reversePages, the position is mirrored: with 5
                            // connections, index 1 becomes 5-1-1=3.
                            while (index < group.connectionCount) {
                                if (connection.getIdentifier() == group[index].getIdentifier()) {
                                    position = index
                                }
                                index++
                            }
                            if (position >= 0) {
                                if (screen.reversePages) {
                                    position = group.connectionCount - 1 - position
                                }
                                // The current item is changed only when it differs, which avoids a
                                // needless page change.
                                if (screen.connectionPager.currentItem != position) {
                                    screen.connectionPager.currentItem = position
                                }
                            }
                        }
                        if (screen.pageIndicator != null) {
                            screen.pageIndicator.visibility = View.VISIBLE
                            screen.pageIndicator.setViewPager(screen.connectionPager)
                        }
                        if (screen.connectionHeader != null) {
                            screen.connectionHeader.visibility = View.GONE
                        }
                    }
                    if (screen.sectionsView != null) {
                        screen.sectionsView.announceForAccessibility(screen.requireContext()
                            .getString(de.talnolor.spf.R.string.haf_descr_conn_loaded))
                    }
                    if (screen.selectedStop != null) {
                        // The first ConnectionSection whose departure station number and departure
                        // time both match the selected stop is chosen. If none matches,
                        // scrollToSection receives null.
                        var matchingSection: ConnectionSection? = null
                        val stop = screen.selectedStop!!.getStop()
                        var index = 0
                        while (index < connection.sectionCount) {
                            if (connection.getSection(index) is ConnectionSection) {
                                val section =
                                    connection.getSection(index) as ConnectionSection
                                if (section.getDeparture().location.stationNumber ==
                                        stop.location.stationNumber
                                    && section.getDeparture().departureTime == stop.departureTime
                                ) {
                                    matchingSection = section
                                    break
                                }
                            }
                            index++
                        }
                        screen.scrollToSection(connection, matchingSection)
                    }
                }
            }
            else -> {
                // Every kind outside 0 through 28 ends here; the owner must be an
                // OfflineFallbackScreen, and the value is ignored.
                val fragment: Fragment = owner as OfflineFallbackScreen
                fragment.requireContext().showToast(de.talnolor.spf.R.string.haf_offline_fallback_hint)
            }
        }
    }
}
