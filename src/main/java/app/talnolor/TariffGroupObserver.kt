/*
 * Provides one LiveData observer class whose integer kind picks one of several unrelated reactions
 * to a new value. For each kind, owner, target and the emitted value are cast to the types that
 * branch expects, so a mismatched pairing throws a ClassCastException on the first emission. Most
 * branches push the value straight into a view or fragment. Kind 4 instead rebuilds every child
 * row of one connection group in a sectioned adapter: loading marker, header, scroll buttons,
 * messages, date hint, day headers and connections.
 */
package app.talnolor

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes.ConnectionSortType
import de.talnolor.spf.R
import de.talnolor.tariff.TariffListAdapterFactory
import de.talnolor.ui.planner.matrix.MatrixView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.HafaslibUtils
import de.talnolor.utils.PushUtils
import de.talnolor.utils.UiUtils

/**
 * Observer shared by several screens; [kind] selects how [owner] and [target] react to a new value.
 */
class TariffGroupObserver(
    val owner: Any?,
    val target: Any?,
    val kind: Int,
) : Observer<Any?> {

    /**
     * Runs on each LiveData emission. Kinds 0 to 6 have their own branches, and every other value
     * falls into the TextView branch at the end.
     */
    override fun onChanged(t: Any?) {
        when (kind) {
            // Acts only when both the load result and its search result are non-null. The matrix
            // is updated first, then the earlier and later arrows follow what the new result
            // allows.
            6 -> {
                val fragment = owner as ConnectionOverviewFragment
                val matrixView = target as MatrixView
                val result = t as ConnectionLoadResult?
                if (result != null) {
                    val searchResult = result.searchResult
                    if (searchResult != null) {
                        fragment.connectionHolder = searchResult
                        fragment.updateMatrix()
                        matrixView.setVisibilityEarlier(searchResult.canScrollEarlier())
                        matrixView.setVisibilityLater(searchResult.canScrollLater())
                    }
                }
            }

            5 -> {
                val screen = owner as ConnectionDetailsScreen
                val titleList = target as RecyclerView
                val ticketList = t as DetailState?
                titleList.adapter = TariffListAdapterFactory.createAdapter(screen.requireActivity(), screen.screenNavigation(), ticketList, false, null, TariffListScreen.tariffListMode)
                screen.quickActionView.setState(screen.quickActionState)
            }

            // Expects a non-null ConnectionLoadResult, because the cast throws on null. Nothing
            // happens when no adapter group has the given groupId.
            4 -> {
                val adapter = owner as ConnectionAdapter
                val groupId = target as String
                val result = t as ConnectionLoadResult
                val group = adapter.groups.firstOrNull { it.groupId == groupId }
                if (group != null) {
                    val mainGroup = adapter.mainGroup
                    if (mainGroup != null) {
                        // The hybrid hint needs both a search result that supports hybrid and the
                        // app running in HYBRID mode.
                        mainGroup.showHybridHint = result.searchResult?.supportsHybrid() == true &&
                            MainConfig.instance.getMode() == MainConfig.AppMode.HYBRID
                        mainGroup.result = result.searchResult
                        mainGroup.displayedResult = mainGroup.result
                        val index = adapter.items.indexOf(mainGroup)
                        // Rows are refreshed only when the item is currently in the adapter's item
                        // list, since indexOf returns -1 otherwise.
                        if (index >= 0) {
                            adapter.notifyItemChanged(index)
                        }
                    }
                    val summaryItem = adapter.summaryItem
                    if (summaryItem != null) {
                        summaryItem.result = result.searchResult
                        if (summaryItem.result != null) {
                            // loaded is only ever set to true here, never back to false.
                            summaryItem.loaded = true
                        }
                        val index = adapter.items.indexOf(summaryItem)
                        if (index >= 0) {
                            adapter.notifyItemChanged(index)
                        }
                    }
                    // Collects the group's complete new child list, which replaces the old one in
                    // a single setChildren call at the end.
                    val gen = ArrayList<SectionedAdapter.Item>()
                    // The loading row and the sub-group header are only added for groups other
                    // than the main group.
                    if (group != adapter.mainGroup) {
                        if (result.isLoading) {
                            gen.add(ConnectionAdapter.GroupItem(4, groupId))
                        }
                        val headerResult = result.searchResult
                        if (headerResult != null) {
                            gen.add(ConnectionAdapter.SubGroupHeaderItem(groupId, "ConnectionOverviewSubGroupHeader", headerResult))
                        }
                    }
                    // With the default true, the earlier-scroll button is not placed at the top.
                    // The bottom button then uses type 11 when earlier scrolling is possible.
                    val bOnlyBelowList = MainConfig.instance.getBoolean("OVERVIEW_SCROLLBUTTONS_ONLY_BELOW_LIST", true)
                    val applyScrollButtons = !adapter.hideScrollButtons && result.searchResult?.canScrollEarlier() == true
                    val applyLaterScrollButtons = !adapter.hideScrollButtons && result.searchResult?.canScrollLater() == true
                    if (!bOnlyBelowList && applyScrollButtons) {
                        gen.add(ConnectionAdapter.ScrollButtonItem(6, groupId, !result.isLoading))
                    }
                    // The error is only peeked here, so it stays available and the message is
                    // formatted again on every emission.
                    var errorText: CharSequence? = result.error?.peek()?.let {
                        ErrorMessageFormatter.formatErrorForOutput(adapter.context, it)
                    }
                    // With no error, a finished load that returned no connections (null or empty)
                    // still gets the no-connection text.
                    if (errorText == null && result.state == ConnectionLoadResult.LoadState.COMPLETE &&
                        result.searchResult.let { it == null || HafaslibUtils.isEmpty(it) }) {
                        errorText = adapter.context.getString(R.string.haf_no_connection)
                    }
                    if (errorText != null) {
                        // Without connections, the error becomes an inline message row. Otherwise
                        // it is shown as a toast, but only for an expanded group, because the &&
                        // skips consume() for collapsed groups and leaves their error in place.
                        if (result.searchResult.let { it == null || HafaslibUtils.isEmpty(it) }) {
                            gen.add(ConnectionAdapter.MessageItem(groupId, errorText))
                        } else if (group.isExpanded && result.error?.consume() != null) {
                            UiUtils.showToast(adapter.context, errorText)
                        }
                    }
                    val searchResult = result.searchResult
                    if (searchResult != null) {
                        val nightConnectionTextCalculator = NightConnectionTextCalculator(HafaslibUtils.connections(searchResult), result.state)
                        val expandableItem = group as? ConnectionAdapter.ExpandableGroupItem
                        // The calculator is compared by equality, so the row is only replaced and
                        // refreshed when its content differs.
                        if (expandableItem != null && expandableItem.textCalculator != nightConnectionTextCalculator) {
                            expandableItem.textCalculator = nightConnectionTextCalculator
                            val index = adapter.items.indexOf(expandableItem)
                            if (index >= 0) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                        // When the request parameters or their date are missing, the current
                        // CalendarDate stands in as the requested day.
                        val requestDate = searchResult.getRequestParams()?.date ?: CalendarDate()
                        if (!HafaslibUtils.isEmpty(searchResult)) {
                            val day = requestDate.getDay()
                            var isContained = false
                            val isDeparture = searchResult.getRequestParams().isDeparture
                            var i = 0
                            // a hint is added when no connection lies on the requested day
                            while (i < searchResult.getConnectionCount()) {
                                val connection = searchResult.getConnection(i)
                                // Departure searches compare the departure day when one is set.
                                // Every other case compares the arrival day from ConnectionUtils.
                                if (connection != null && (if (isDeparture && connection.getDepartureDate() != null) connection.getDepartureDate().getDay() == day else ConnectionUtils.getArrivalDate(connection).getDay() == day)) {
                                    isContained = true
                                    break
                                }
                                i++
                            }
                            if (!isContained) {
                                gen.add(ConnectionAdapter.DateHintItem(groupId, requestDate))
                            }
                        }
                        val requestParams: RequestParams = searchResult.getRequestParams()
                        // && binds tighter than ||, so this is true for TIME_ARRIVAL sorting, or
                        // for TIME_AUTO on an arrival search.
                        val arrivalSort = searchResult.getSortType() == ConnectionSortType.TIME_ARRIVAL ||
                            searchResult.getSortType() == ConnectionSortType.TIME_AUTO && !searchResult.getRequestParams().isDeparture
                        var dayHeader: ConnectionAdapter.DayHeaderItem? = null
                        var countInGroup = 0
                        var isMasterConnection = false
                        // Consecutive connections that share a group key go under one
                        // DayHeaderItem, whose count is filled in when the next header starts. For
                        // example, keys A, A, B give header A with count 2, then header B. A
                        // separator row of type 14 goes between the two A connections when
                        // showSeparators is set.
                        HafaslibUtils.connections(searchResult).forEachIndexed { index, connection ->
                            val header = dayHeader
                            val sameGroup = header != null && header.getGroupKey(header.connection) == header.getGroupKey(connection)
                            if (!sameGroup) {
                                if (header != null) {
                                    header.connectionCount = countInGroup
                                }
                                val newHeader = ConnectionAdapter.DayHeaderItem(groupId, connection, arrivalSort)
                                dayHeader = newHeader
                                gen.add(newHeader)
                                countInGroup = 0
                            } else if (adapter.showSeparators) {
                                gen.add(SectionedAdapter.Item(14))
                            }
                            countInGroup++
                            if (index == 0 && connection.getId() == "MASTERCON-0") {
                                isMasterConnection = true
                            }
                            if (index == 2) {
                                isMasterConnection = false
                            }
                            val filtered = requestParams.isFiltered || requestParams.filter != null
                            gen.add(ConnectionAdapter.ConnectionItem(groupId, connection, requestParams, filtered, isMasterConnection, nightConnectionTextCalculator.currentConnectionColor, adapter.connectionColor))
                        }
                        val lastHeader = dayHeader
                        if (lastHeader != null) {
                            // The last header never meets a following header, so its count is
                            // written after the loop.
                            lastHeader.connectionCount = countInGroup
                        }
                    }
                    if (applyLaterScrollButtons) {
                        // With the flag true and both directions possible, the type is 11;
                        // otherwise it is 10. No bottom button is added when later scrolling is
                        // unavailable.
                        gen.add(ConnectionAdapter.ScrollButtonItem(if (bOnlyBelowList && applyScrollButtons) 11 else 10, groupId, !result.isLoading))
                    }
                    // Replaces the group's children wholesale, so rows not added to gen in this
                    // pass disappear.
                    group.setChildren(gen)
                }
            }

            3 -> {
                val fragment = owner as ActionFragment
                // This local owner shadows the property, and here it is the view that anchors the
                // Snackbar.
                val owner = target as View
                val aBoolean = t as Boolean?
                if (aBoolean == true) {
                    fragment.onSuccess()
                } else {
                    // Both null and false count as failure. The duration -1 is
                    // Snackbar.LENGTH_SHORT.
                    Snackbar.make(owner, fragment.resources.getString(R.string.haf_error_caption), -1).show()
                }
            }

            2 -> {
                val owner = owner as MutableLiveData<Any?>
                val holder = target as RequestStateHolder
                val ov = t as SelectionUpdate?
                val title = holder.requestState.getValue()?.request?.entries
                    ?.firstOrNull()
                    ?.getDetails()?.title
                // setValue must be called on the main thread, which holds here because LiveData
                // delivers observer callbacks there.
                owner.setValue(LabeledValue(title, ov))
            }

            1 -> {
                val owner = owner as RefreshController
                val context = target as Context
                // The emitted value is ignored, so any emission, including null, triggers a
                // refresh.
                owner.refresh(context)
            }

            0 -> {
                val screen = owner as TariffScreen
                val value = target as Button
                val entry = t as TariffEntry?
                value.setOnClickListener(TariffClickListener(screen, entry, 2))
            }

            else -> {
                val owner = owner as TextView
                val fragment = target as ConnectionOverviewFragment
                val hint = t as IntervalAbo?
                owner.visibility = if (hint != null) View.VISIBLE else View.GONE
                if (hint != null) {
                    owner.text = PushUtils.getAddInfo(fragment.requireContext(), hint)
                }
            }
        }
    }
}
