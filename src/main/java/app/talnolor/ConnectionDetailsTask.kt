/*
 * Refreshes one connection details screen, in one of two ways chosen by the mode given at
 * construction. Mode 0 updates the header and footer: the on-train hint box, pull-to-refresh, the
 * connection header, the quick-action bar with its push subscription message, the offline hint,
 * the realtime message lists and the alternatives button. Any other mode builds the menu of push
 * alert and reminder actions and posts it to the UI thread. Both paths run as extension functions
 * on the screen, so they read and write its fields directly. The header path also starts a
 * background subscription-state task and requests the navigation manager.
 */
package app.talnolor

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import de.talnolor.data.TalnolorDataTypes
import de.talnolor.navigation.NavigationManagerProvider
import de.talnolor.spf.R
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen.LabeledAction
import de.talnolor.ui.view.CustomListView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.isItTrue

import java.util.ArrayList
import java.util.LinkedList

/**
 * Mode 0 runs the header and footer update; every other mode value falls through to building the
 * action list.
 */
internal class ConnectionDetailsTask(val screen: ConnectionDetailsScreen, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> screen.applyHeaderAndFooter()
            else -> screen.applyActions()
        }
    }

    private fun ConnectionDetailsScreen.applyHeaderAndFooter() {
        // Without a current connection nothing on the screen is touched.
        val connection = currentConnection ?: return
        val config = AppConfig.instance
        mSotHintHolder?.apply {
            if (mContainer != null) {
                val connectionGroup = mConnectionGroup
                // The hint box is shown only when the group has a departure date and the request
                // is live or carries train info; in every other case the box is hidden.
                if (connectionGroup?.departureDate != null && (mRequest.isLive || mRequest.trainInfo != null)) {
                    mContainer.visibility = View.VISIBLE
                    val headerView = mContainer.findViewById<TextView>(R.id.sot_header)
                    if (headerView != null) {
                        // The header text is picked in priority order: train info first, then
                        // realtime info on the group, otherwise the plain live text.
                        if (mRequest.trainInfo != null) {
                            headerView.setText(R.string.haf_sot_header_ontrain)
                        } else if (mConnectionGroup!!.realtimeInfo() != null) {
                            headerView.setText(R.string.haf_sot_header_realtime)
                        } else {
                            headerView.setText(R.string.haf_sot_header_live)
                        }
                    }
                    if (mConnectionGroup!!.departureDate != null) {
                        val dateView = mContainer.findViewById<TextView>(R.id.sot_date)
                        // The date and time are joined with ", " into one line.
                        val header =
                            StringUtils.getNiceDate(mContainer.context, mConnectionGroup!!.departureDate) + ", " + StringUtils.getNiceTime(
                                mContainer.context,
                                mConnectionGroup!!.departureDate
                            )
                        dateView.text = header
                    }
                    val positionTextView = mContainer.findViewById<TextView>(R.id.sot_position)
                    positionTextView?.visibility = View.GONE

                    val bottomDivider = mContainer.findViewById<View>(R.id.sot_divi_bot)
                    if (bottomDivider != null) {
                        bottomDivider.visibility = View.GONE
                    }
                } else {
                    mContainer.visibility = View.GONE
                }
            }
        }

        swipeRefreshLayout?.apply {
            // Pull-to-refresh works only while the app is in online mode and the screen allows
            // refreshing.
            isEnabled = (config.isOnlineMode() && isRefreshEnabled)
        }

        // The header is filled with the single connection only when there is no group or grouping
        // is switched off; otherwise it is left as it was.
        if (currentConnectionGroup == null || !config.isGroupingEnabled()) {
            connectionHeadView?.apply {
                setConnection(requestParams, connection, -1, false, true, null, "ConnectionDetailsHeaderInfo", null)
                visibility = View.VISIBLE
            }
        }

        quickActionView?.apply {
            setSaveButtonState(SavedConnections.contains(connection))

            val rootView = this@applyHeaderAndFooter.rootView

            // update push button
            if (config.isFeatureEnabled(Int.MAX_VALUE)) {
                // The commuter flag, read from the camera state, decides below which legs are
                // named in the subscription message and which text resource is used.
                val commuter = CameraStateCode.hasState(config.getCameraState(), 2)

                // filter legs which do not contain subscription code currently
                val filterConnectionSection: MutableList<ConnectionSection> = LinkedList()
                // indices of all sections, collected only outside commuter mode
                val indexConnectionSection: MutableList<Int> = LinkedList()
                var failOverSubscriptionCount = 0
                // Example: for sections [subscribable ConnectionSection, other leg,
                // non-subscribable ConnectionSection], the count is 2, the filter list holds the
                // third section and, outside commuter mode, the index list holds 0 and 2.
                for (i in 0 until connection.getSectionCount()) {
                    if (connection.getSection(i) is ConnectionSection) {
                        failOverSubscriptionCount++
                        if (!commuter) {
                            indexConnectionSection.add(i)
                        }
                        if (!connection.getSection(i).isSubscribable) {
                            filterConnectionSection.add(connection.getSection(i) as ConnectionSection)
                        }
                    }
                }

                // Reset on every pass so the flag reflects only the current connection.
                pushSubscriptionDisabled = false
                val queryServerSubscriptionStatus =
                    config.getBoolean("ENABLE_CONSECTION_SUBSCRIPTION", false) || failOverSubscriptionCount <= 0 || requestParams == null
                if (queryServerSubscriptionStatus) {
                    // Subscribing is allowed when neither feature 1 nor 2 is on, or when request
                    // params exist and either the whole connection is supported or at least one
                    // leg is subscribable; everything else shows the disabled message.
                    if (!config.isFeatureEnabled(1) && !config.isFeatureEnabled(2) ||
                        (isSubscriptionSupported(connection) || failOverSubscriptionCount != filterConnectionSection.size) && requestParams != null
                    ) {
                        // A message is shown only when at least one leg cannot be subscribed.
                        if (filterConnectionSection.isNotEmpty()) {
                            if (commuter) {
                                var idSubscribe = StringBuilder()
                                for (i in filterConnectionSection.indices) {
                                    val section = filterConnectionSection[i]
                                    val dest = section.destination
                                    val direction = if (!TextUtils.isEmpty(dest)) " " + requireContext().getString(R.string.haf_title_stationlist_direction) + " " + dest else ""
                                    idSubscribe = idSubscribe.append(section.name).append(direction).append(", ")
                                }
                                // Drops the trailing ", ", so "A direction X, B, " becomes "A
                                // direction X, B".
                                if (idSubscribe.length >= 2) {
                                    idSubscribe = StringBuilder(idSubscribe.subSequence(0, idSubscribe.length - 2).toString())
                                }
                                showSubscriptionMessage(
                                    rootView, requireContext().getString(
                                        R.string.haf_connection_subscription_sub_negative,
                                        idSubscribe.toString()
                                    ), de.talnolor.android.R.drawable.haf_subscription
                                )
                                // The joined text is kept in lastRequestId, and a non-null value
                                // later switches the push button into its per-section state.
                                lastRequestId = idSubscribe.toString()

                            } else {
                                val idSubscribe = StringBuilder()
                                // Outside commuter mode the message names the legs that can be
                                // subscribed, using the indices collected above.
                                for (i in indexConnectionSection.indices) {
                                    val leg = connection.getSection(indexConnectionSection[i])
                                    if (leg !is ConnectionSection) {
                                        continue
                                    }
                                    val section = leg
                                    if (section.isSubscribable) {
                                        idSubscribe.append(section.name).append(", ")
                                    }
                                }
                                // With no subscribable legs the builder is empty and is passed on
                                // unchanged.
                                val idProcess = if (idSubscribe.length >= 2) {
                                    StringBuilder(idSubscribe.subSequence(0, idSubscribe.length - 2).toString())
                                } else {
                                    idSubscribe
                                }
                                showSubscriptionMessage(
                                    rootView, rootView.getContext().getString(
                                        R.string.haf_connection_subscription_sub, idProcess.toString()
                                    ), de.talnolor.android.R.drawable.haf_subscription
                                )
                                lastRequestId = idProcess.toString()
                            }
                        }
                    } else {
                        pushSubscriptionDisabled = true
                        showSubscriptionMessage(
                            rootView,
                            rootView.getContext().getString(R.string.haf_connection_subscription_disabled),
                            de.talnolor.android.R.drawable.haf_subscription_disabled
                        )
                    }
                }
            }

            // The push button is unavailable only when subscription was disabled above and push is
            // not allowed or shouldHidePush returns true for this connection.
            if (pushSubscriptionDisabled && (!config.isPushAllowed() || shouldHidePush(connection))) {
                quickActionView.setPushButtonUnavailable(true)
            } else {
                quickActionView.setPushButtonUnavailable(false)
                quickActionView.setPushButtonInSections(lastRequestId != null)

                // The subscription state is refreshed off the UI thread, and the state message
                // view is hidden until that task reports back.
                ConcurrencyUtils.runOnBackgroundThread(SubscriptionStateTask(this@applyHeaderAndFooter, 1))
                val subscriptionStateMessageView = rootView.findViewById<View>(R.id.subscription_state_message)
                if (subscriptionStateMessageView != null) {
                    subscriptionStateMessageView.visibility = View.GONE
                }
            }

            NavigationManagerProvider.requestNavigationManager(
                this@applyHeaderAndFooter,
                ConnectionStateUpdate(this@applyHeaderAndFooter, connection, 6)
            )

            // Quick actions stay enabled unless NavigationPermissionHelper blocks this connection.
            quickActionState.isEnabled = !NavigationPermissionHelper.isBlocked(connection)
            quickActionView.setState(quickActionState)
        }

        if (offlineText != null) {
            // The offline hint appears when the screen is in hybrid-online mode or the connection
            // is flagged as offline, and its text is built from the reference time.
            val isOffline = isHybridOnline() || isItTrue(forOfflineConnection)
            offlineText.visibility = if (isOffline) View.VISIBLE else View.GONE
            if (isOffline) {
                offlineText.text = StringUtils.getOfflineHintText(context, referenceTime)
            }
        }

        // The lower realtime list is only made visible here; it is never hidden on this path.
        val realtimeBottomList = rootView.findViewById<CustomListView>(R.id.rt_lower_message_list)
        if (realtimeBottomList != null && headerAdapter.itemCount > 0) {
            realtimeBottomList.visibility = View.VISIBLE
        }

        // The upper realtime list and its divider are shown or hidden together, driven by whether
        // the header adapter has any items.
        val realtimeUpperList = rootView.findViewById<CustomListView>(R.id.rt_upper_message_list)
        val upperList = rootView.findViewById<View>(R.id.rt_upper_message_list_divider)
        if (realtimeUpperList != null && headerAdapter.itemCount > 0) {
            realtimeUpperList.visibility = View.VISIBLE
            if (upperList != null) {
                upperList.visibility = View.VISIBLE
            }
        } else if (realtimeUpperList != null) {
            realtimeUpperList.visibility = View.GONE
            if (upperList != null) {
                upperList.visibility = View.GONE
            }
        }

        // Alternatives appear only when the screen is not hybrid-online and the connection has not
        // yet departed (remaining minutes at least 0). Setting 1 shows them when the problem state
        // is neither NOINFO nor INTIME, setting 2 always shows them, and any other value hides
        // them.
        val hasAlternatives = when {
            !isHybridOnline() && ConnectionTimes.remainingMinutes(connection) >= 0 -> {
                when (config.settings.getInt("DETAILS_SHOW_ALTERNATIVES_BUTTON", 0)) {
                    1 -> {
                        connection.getProblemState() != TalnolorDataTypes.ProblemState.NOINFO && connection.getProblemState() != TalnolorDataTypes.ProblemState.INTIME
                    }
                    2 -> true
                    else -> false
                }
            }
            else -> false
        }
        ViewUtils.setVisible(alternativesButton, hasAlternatives)
    }

    private fun ConnectionDetailsScreen.applyActions() {
        // Whether push args already exist decides between offering to set a connection alert and
        // offering to delete it.
        val pushArgs: PushOptionsArgs? = mPushAbo
        val actions: MutableList<LabeledAction> = ArrayList<LabeledAction>()
        val config: AppConfig = AppConfig.instance
        val context = requireContext()
        val pushFeatureEnabled = config.isFeatureEnabled(1)
        val connection: Connection? = currentConnection
        val connectionGroup: ConnectionGroup? = currentConnectionGroup

        // individual alert
        if (pushFeatureEnabled) {
            // With no existing alert the set action is offered; with one, the delete action is
            // added only when there is a current connection.
            if (pushArgs == null) {
                actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_set_connection_alert), RefreshDetailsTask(this, 1)))
            } else if (connection != null) {
                actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_delete_connection_alert), RemoveConnectionAlertTask(this, connection, 0)))
            }

            if (!config.isIndividualAlertsDisabled()) {
                actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_individual_alert_settings), DispatchRunnable2(this, pushArgs, 19)))
            }
        }

        // commuter alert
        if (connection != null && config.isCommuterAlertEnabled() &&
            (AppUtils.getHciVersionCode() < 1.27 && connectionGroup != null &&
                connectionGroup.containsConnection(connectionGroup.findConnectionIndex(connection)) ||
                AppUtils.getHciVersionCode() >= 1.27 &&
                connection.subscriptionState() != TalnolorDataTypes.SubscriptionState.NO)
        ) {
            // Added when a connection exists, commuter alerts are enabled, and either the HCI
            // version is below 1.27 and the group contains the connection's index, or the version
            // is at least 1.27 and the connection's subscription state is not NO.
            actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_set_commuter_alert), PushSubscriptionTask(this, connectionGroup, connection, 4)))
        }

        // show push messages
        if (pushArgs != null && pushFeatureEnabled && !config.getBoolean("PUSH_HIDE_SINGLE_PUSH_MESSAGES", false)) {
            val repository = PushRegistry.getInstance().repository
            val messagesForId = repository.getMessages(pushArgs.id)
            // The label carries the number of stored messages for this alert id, for example "…
            // [3]".
            actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_show_messages) + " [" + messagesForId.size + "]", ShowToastRunnable(this, pushArgs, 18)))
        }

        // change reminder
        if (config.isPushAllowed()) {
            // The reminder entry toggles: delete when a reminder exists for the connection, set
            // otherwise.
            if (ReminderManager.getInstance(context).hasReminder(connection)) {
                actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_delete_reminders), DeleteRemindersTask(this, 1)))
            } else {
                actions.add(LabeledAction(context.getString(R.string.haf_pushdialog_set_change_reminder), RefreshDetailsTask(this, 2)))
            }
        }

        // The actions are handed to the UI thread in the order they were added.
        AppUtils.runOnUiThread(ShowToastRunnable(this, actions, 17))
    }
}
