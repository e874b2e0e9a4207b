/*
 * Routes each observed value to one UI target, and the integer kind fixed at construction picks
 * the branch. Each branch casts target, and usually value, to the types that kind expects, so a
 * target or value of the wrong type throws ClassCastException on the first change. Kinds 0 to 28
 * have their own branches, and any other kind treats the target as an ImageView. Some branches (3,
 * 8, 14, 27) ignore the value and only tell the target to refresh itself. The observer keeps no
 * state of its own, so all effects land on the target and the objects it holds.
 */
package app.talnolor

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.switchmaterial.SwitchMaterial

import de.talnolor.app.MainConfig
import de.talnolor.data.takemethere.TakeMeThereItem
import de.talnolor.emergencycontact.storage.room.EmergencyContact
import de.talnolor.maps.events.CameraEvent
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionRequestScreen
import de.talnolor.utils.AppUtils
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.ProductGroupResourceProvider
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.isItTrue

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.launch

class BindingObserver(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val screen = target as TextScreen
                val text = value as CharSequence?
                val textView = screen.textView.value as TextView?
                if (textView != null) {
                    textView.setText(text)
                }
            }
            1 -> {
                val view = target as LogTreeView
                val lines = value as Array<String>?
                lines ?: return
                val root = LogTreeView.LogNode()
                // Each raw line becomes an Entry first, because the sort and the day grouping both
                // read the entry's time.
                val entries = ArrayList<LogTreeView.Entry>(lines.size)
                for (line in lines) {
                    entries.add(LogTreeView.Entry(line))
                }
                for (entry in entries.sortedWith(EntryTimeComparator())) {
                    val dateTime = DateTime()
                    dateTime.instant.millis = entry.time
                    val niceDate = StringUtils.getNiceDate(view.context, dateTime, true, DateFormatType.NORMAL)
                    // entries are grouped below one node per day
                    var dayNode: LogTreeView.LogNode? = null
                    // Linear search by label, so the day nodes are appended in the order their
                    // first entry appears after sorting.
                    for (child in root.children()) {
                        if (child is LogTreeView.LogNode && (child.data as String) == niceDate) {
                            dayNode = child
                            break
                        }
                    }
                    if (dayNode == null) {
                        dayNode = LogTreeView.LogNode(1, niceDate)
                        // Every new day starts collapsed, and only the first day is opened after
                        // all entries are placed.
                        dayNode.setExpanded(false)
                        root.addChild(dayNode, root.children().size, null)
                    }
                    // The label is 24-hour time with milliseconds, such as 14:05:09.123 for five
                    // seconds past 14:05 plus 123 ms.
                    val time = dateTime.format("HH:mm:ss.SSS", Locale.getDefault())
                    val entryNode = LogTreeView.LogNode(0, time, entry)
                    val childCount = dayNode.children().size
                    dayNode.addChild(entryNode, childCount, null)
                }
                if (root.children().isNotEmpty()) {
                    val firstDay = root.children()[0]
                    firstDay.setExpanded(true)
                }
                // The whole tree is rebuilt and handed over on every change, with no merge of old
                // nodes.
                view.setTree(root, false)
            }
            2 -> {
                val controller = target as ToggleController
                // Both null and false make the state inactive.
                controller.state.active = value == true
            }
            3 -> {
                val controller = target as InputController
                controller.refresh()
            }
            4 -> {
                val screen = target as ItemListScreen
                val list = value as List<Nothing>?
                val adapter = screen.adapter
                // The list, which may be null, replaces the adapter's items wholesale, and
                // notifyDataSetChanged rebinds every row.
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
            5 -> {
                val option = target as VisibleOption
                val visible = value as Boolean?
                option.setVisible(visible.isItTrue())
            }
            6 -> {
                val screen = target as LocationInfoScreen
                val result = value as LocationResult
                // The location is stored on the screen first, because every later step reads
                // screen.location.
                screen.location = result.location
                val location = screen.location
                screen.detailsAdapter.setLocation(location)
                screen.detailsAdapter.refresh()
                ViewUtils.setVisible(screen.detailsView, screen.detailsAdapter.entryCount() > 0)
                val productGroups = screen.productGroups
                val currentLocation = screen.location
                // Location, provider and notifyChanged happen under one lock on the product group
                // object, so its location and provider change as one step, and a null location
                // clears the provider.
                synchronized(productGroups) {
                    productGroups.location = currentLocation
                    if (currentLocation != null) {
                        val context = productGroups.context
                        productGroups.resourceProvider = ProductGroupResourceProvider(context, R.array.haf_prodgroups_line_list, currentLocation)
                    } else {
                        productGroups.resourceProvider = null
                    }
                    productGroups.notifyChanged()
                }
                // The host is updated once here, and again after the station info on tablet
                // layouts, while phone layouts instead show and center the location on the map if
                // a map model exists.
                Screens.host(screen).update()
                val stationInfos = StationInfos.load(screen.requireContext(), null, screen.location.stationNumber.toString())
                val stationInfoAdapter = screen.stationInfoAdapter
                stationInfoAdapter.entries = stationInfos
                stationInfoAdapter.refresh()
                // Station info stays hidden when no entries load for this station number.
                ViewUtils.setVisible(screen.stationInfoView, stationInfos.size > 0)
                if (AppUtils.isTabletLayout) {
                    Screens.host(screen).update()
                } else {
                    val mapViewModel = screen.mapViewModel
                    if (mapViewModel != null) {
                        mapViewModel.showLocation(screen.location)
                        mapViewModel.centerOn(screen.location, false)
                    }
                }
                val tariffData = TariffFactory.create(screen.requireContext(), screen.location.tariff, true, null)
                // postValue hands the tariff to observers later on the main thread, paired with a
                // null second argument.
                screen.tariffModel.result.postValue(LoadResult(tariffData, null))
                // The products view appears only when the location type is 1 and the config flag
                // is true, and an unset flag counts as true.
                ViewUtils.setVisible(screen.productsView, screen.location.type == 1 && MainConfig.instance.getBoolean("LOCATIONINFO_SHOW_PROCUCTS", true))
            }
            7 -> {
                val screen = target as ResultListScreen
                val data = value as ResultData?
                val items = data?.items
                // Null data and a null item list both count as zero items and hide the list.
                val size = if (items == null) 0 else items.size
                val visible = size > 0
                ViewUtils.setVisible(screen.recyclerView, visible)
                if (screen.scrollToTopPending && visible) {
                    val recyclerView = screen.recyclerView
                    // A null recycler view counts as offset 0, so it goes straight to submission.
                    if ((recyclerView?.computeVerticalScrollOffset() ?: 0) > 0) {
                        // When scrolled down, the data goes to the scroll listener and the return
                        // skips submitting it here, while the pending flag is cleared. When
                        // already at the top, the flag stays set and the data is submitted at
                        // once.
                        screen.recyclerView?.addOnScrollListener(ScrollToTopListener(screen, data))
                        screen.recyclerView?.smoothScrollToPosition(0)
                        screen.scrollToTopPending = false
                        return
                    }
                }
                val adapter = screen.adapter
                // The list state gets the raw items before the adapter receives the data.
                adapter.dataSource.listState.update(if (data == null) null else data.items)
                adapter.submit(data)
            }
            8 -> {
                val statusView = target as StatusView
                statusView.updateStatus()
            }
            9 -> {
                val binder = target as ItemsBinder
                val list = value as List<Nothing>?
                binder.entries.submit(list)
            }
            10 -> {
                val controller = target as MobilityMapController
                // The camera event is always stored, but a state is applied only when both
                // configurations exist.
                controller.cameraEvent = value as CameraEvent?
                val configuration = controller.viewModel.mapConfiguration.value
                if (configuration != null) {
                    val mobilityMapConfiguration = configuration.mobilityMapConfiguration
                    if (mobilityMapConfiguration != null) {
                        val enabled = mobilityMapConfiguration.enabled
                        // An enabled value of null or false resets the controller with a state
                        // built from null.
                        if (!enabled.isItTrue()) {
                            controller.applyState(controller.createState(null))
                        }
                    }
                }
            }
            11 -> {
                val screen = target as JourneyMapScreen
                // Any non-null value activates the journey, and null changes nothing.
                if (value != null) {
                    val journeyViewModel = screen.journeyViewModel()
                    journeyViewModel.setActive(true)
                }
            }
            12 -> {
                val screen = target as ConnectionRequestScreen
                // Only true forces manual start, and null or false selects automatic start.
                if (value == true) {
                    screen.requestActions.startMode = MainConfig.RequestStartMode.MANUAL_ONLY
                } else {
                    screen.requestActions.startMode = MainConfig.RequestStartMode.AUTOMATIC_START
                    if (screen.plannerConfiguration.presetPending) {
                        val presetCode = screen.plannerConfiguration.presetCode
                        if (presetCode != null) {
                            val actions = screen.requestActions
                            val paramsHolder = actions.requestParams
                            val currentParams = paramsHolder.get()
                            val params = currentParams as RequestParams
                            // 100 starts at the current position, 200 clears the destination
                            when (presetCode.toInt()) {
                                100 -> params.start = LocationUtils.createCurrentPosition(actions.context)
                                200 -> params.destination = null
                            }
                            // The params are written back so the holder sees the change. Any
                            // non-null code then triggers a search, even a code other than 100 or
                            // 200 that changes nothing.
                            paramsHolder.set(currentParams)
                            screen.plannerConfiguration.presetCode = null
                            screen.requestActions.search(RequestTrigger.Kind.ANY)
                        }
                        // The pending flag is cleared even when no code was set, so a preset is
                        // handled at most once.
                        screen.plannerConfiguration.presetPending = false
                    } else if (!screen.initialSearchStarted) {
                        screen.requestActions.startSearch()
                        screen.initialSearchStarted = true
                    }
                }
                // Views are refreshed on every path, including the manual-only one.
                screen.updateViews()
            }
            13 -> {
                val model = target as EmergencyContactModel
                val contacts = value as List<*>?
                if (contacts != null && contacts.size > 0) {
                    val contact = contacts.get(0) as EmergencyContact?
                    model.contact.publish(contact)
                } else {
                    model.contact.publish(null)
                }
            }
            14 -> {
                val controller = target as OptionsPanel.Controller
                controller.updateState()
            }
            15 -> {
                val screen = target as RefreshListScreen
                val refreshing = value as Boolean?
                val refreshLayout = screen.refreshLayout
                refreshLayout?.isRefreshing = refreshing!!
            }
            16 -> {
                val screen = target as NoticeScreen
                val messageId = value as Int?
                val builder = AlertDialog.Builder(screen.requireContext())
                builder.setMessage(screen.requireContext().getString(messageId!!))
                // The listener is empty, and the dialog's own button handling closes it.
                builder.setPositiveButton(R.string.haf_ok) { dialogInterface: DialogInterface?, i: Int -> }
                builder.create().show()
            }
            17 -> {
                val refreshLayout = target as SwipeRefreshLayout
                val refreshing = value as Boolean?
                refreshLayout.setRefreshing(refreshing == true)
            }
            18 -> {
                val handler = target as ResultHandler
                val event = value as ResultEvent?
                if (event != null) {
                    handler.handle(event.result)
                }
            }
            19 -> {
                val screen = target as TakeMeThereScreen
                val newItems = value as List<TakeMeThereItem>?
                val adapter = screen.adapter
                val oldItems = adapter.items
                // The diff is computed before the clear because oldItems is the adapter's own
                // list, so clearing first would diff against an empty list. Passing true also
                // detects moves.
                val diff = DiffUtil.calculateDiff(TakeMeThereAdapter.ItemDiffCallback(oldItems, newItems), true)
                adapter.items.clear()
                if (newItems != null) {
                    adapter.items.addAll(newItems)
                }
                // Updates go out only after the adapter holds the new items, so rebinding rows
                // reads the new contents.
                diff.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
            }
            20 -> {
                val adapter = target as OptionListAdapter
                val enabled = value as Boolean?
                val item = adapter.selectedItem
                if (item != null) {
                    item.enabled = enabled!!
                    val items = adapter.items
                    // Only the selected row is rebound, and nothing is rebound when the item is no
                    // longer in the list.
                    val index = items.indexOf(item)
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            21 -> {
                val intervalSetupButton = target as Button
                val intervalSetupPossible = value as Boolean
                // 0 and 8 are View.VISIBLE and View.GONE, so a hidden button is also disabled.
                intervalSetupButton.setVisibility(if (intervalSetupPossible) 0 else 8)
                intervalSetupButton.setEnabled(intervalSetupPossible)
            }
            22 -> {
                val screen = target as ConnectionDetailsScreen
                val connection = value as Connection
                screen.lastUpdate = DateTime()
                // The time and pending flag are reset before the update task, for every incoming
                // connection.
                screen.updatePending = false
                val viewModel = screen.viewModel
                val requestState = viewModel.requestState.value
                if (requestState != null) {
                    // The update runs asynchronously in the view model scope and is skipped while
                    // no request state exists, so it may finish after showConnection.
                    viewModel.viewModelScope.launch(block = UpdateConnectionTask(viewModel, connection, requestState))
                }
                // Incomplete connections update the timestamp and task but are not shown.
                if (ConnectionChecks.isComplete(connection)) {
                    screen.showConnection(connection)
                }
            }
            23 -> {
                val screen = target as RequestOptionsScreen
                val profile = value as RequestProfile?
                val activeProfile = screen.activeProfile
                // A null-safe equality test, so params are rebuilt only when the profile actually
                // changes, while the summary below is refreshed every time.
                if ((if (activeProfile == null) profile == null else activeProfile == profile) == false) {
                    val current = screen.currentRequestParams()
                    val params = if (profile != null) {
                        // The profile supplies the base options, and start, destination, time,
                        // mode and vias come from the current request.
                        val fromProfile = RequestParams(profile.params)
                        fromProfile.start = current.start
                        fromProfile.destination = current.destination
                        fromProfile.setTime(current.time, false)
                        fromProfile.mode = current.mode
                        fromProfile.setVias(current.vias)
                        // Copies one stay per current via after setVias, by matching index.
                        var i = 0
                        while (i < current.vias.size) {
                            fromProfile.viaStays[i] = current.viaStays[i]
                            i++
                        }
                        fromProfile
                    } else {
                        // Clearing the profile keeps only start, destination, time and mode, and
                        // other options fall back to the constructor's defaults.
                        RequestParams(current.start, current.destination, current.time, current.mode)
                    }
                    screen.requestModel().setRequestParams(params)
                    screen.activeProfile = profile
                }
                val profileButton = screen.profileButton
                // Null profile gives no summary, and a profile with an empty or null name shows
                // the no-name string.
                profileButton?.setSummaryText(if (profile == null) null else if (TextUtils.isEmpty(profile.name)) screen.getString(R.string.haf_option_active_profile_noname) else profile.name)
            }
            24 -> {
                val screen = target as MonitorScreen
                val action = value as ConnectionDetailsViewModel.Action?
                if (action != null) {
                    // The action runs in the screen's lifecycle scope, so it ends with the screen,
                    // and null actions are ignored.
                    screen.lifecycleScope.launch(block = HandleActionTask(action, screen))
                }
            }
            25 -> {
                val pauseSwitch = target as SwitchMaterial
                val paused = value as Boolean?
                pauseSwitch.setVisibility(if (paused != null) 0 else 8)
                pauseSwitch.setChecked(paused == true)
            }
            26 -> {
                val screen = target as DescriptionScreen
                val text = value as CharSequence?
                ViewUtils.setTextAndVisibility(screen.descriptionView, text)
            }
            27 -> {
                val screen = target as LocationListScreen
                // The value is ignored, and any change triggers a full reload.
                screen.reload()
            }
            28 -> {
                val screen = target as MessageScreen
                val message = value as String?
                screen.showMessage(message)
            }
            else -> {
                // Every kind not listed above lands here and sets the drawable, and a null value
                // clears the image.
                val imageView = target as ImageView
                imageView.setImageDrawable(value as Drawable?)
            }
        }
    }
}
