package app.talnolor

import android.content.Context
import android.view.View
import android.widget.TextView
import de.talnolor.app.MainConfig
import de.talnolor.data.Journey
import de.talnolor.data.PushEvent
import de.talnolor.navigation.NavigationManagerProvider
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.AppUtils

/** The push alert of a connection, as the details screen keeps it. */
typealias PushOptionsArgs = ConnectionPushArgs

/** The request of a connection list as its search-on-trip hint reads it: live when for now, with the train travelled on. */
val ConnectionRequest.isLive: Boolean get() = Math.abs(date.time - System.currentTimeMillis()) < 5 * 60_000L

val ConnectionRequest.trainInfo: Journey? get() = journey

/** The search-on-trip hint of the details screen: its views in [mContainer], for [mConnectionGroup] found for [mRequest]. */
class SotHintViewHolder(val mContainer: View, var mConnectionGroup: ConnectionGroup?, val mRequest: ConnectionRequest)

/** Whether the quick actions of the details screen take clicks, and whether the device can navigate along the connection. */
class QuickActionState {
    var isEnabled = true
    var navigationAvailable = false
}

/** Settings of the details screen, read from the config. */
fun MainConfig.isOnlineMode(): Boolean = !getBoolean("OFFLINE_MODE", false)

fun MainConfig.isGroupingEnabled(): Boolean = getBoolean("CONNECTION_GROUPS", false)

/** Features by number, listed in FEATURES (comma-separated). */
fun MainConfig.isFeatureEnabled(feature: Int): Boolean =
    get("FEATURES")?.split(',')?.any { it.trim() == feature.toString() } == true

/** The commuter-alert state bits (COMMUTER_STATE); bit 2 is the commuter mode. */
fun MainConfig.getCameraState(): Int = get("COMMUTER_STATE")?.toIntOrNull() ?: 0

fun MainConfig.isPushAllowed(): Boolean = isPushEnabled()

fun MainConfig.isIndividualAlertsDisabled(): Boolean = getBoolean("PUSH_INDIVIDUAL_ALERTS_DISABLED", false)

fun MainConfig.isCommuterAlertEnabled(): Boolean = getBoolean("PUSH_COMMUTER_ALERT", false)

val MainConfig.settings: ConfigStore get() = properties

fun ConfigStore.getInt(key: String, default: Int): Int = getString(key, null)?.toIntOrNull() ?: default

/** Navigation is blocked for a connection without sections: there is nothing to guide along. */
object NavigationPermissionHelper {
    @JvmStatic
    fun isBlocked(connection: Connection): Boolean = connection.sectionCount == 0
}

/** The push messages that arrived on the device, by alert id (there is no push server here, so none arrive). */
class PushRegistry private constructor() {
    class Repository {
        private val messages = HashMap<String, MutableList<PushEvent>>()

        fun getMessages(id: String): List<PushEvent> = messages[id].orEmpty()

        fun add(id: String, event: PushEvent) {
            messages.getOrPut(id) { ArrayList() }.add(event)
        }
    }

    val repository = Repository()

    companion object {
        private val instance = PushRegistry()

        @JvmStatic
        fun getInstance(): PushRegistry = instance
    }
}

/** Change reminders: connections whose changes are to be reminded of, by reconstruction key. */
class ReminderManager private constructor() {
    private val keys = HashSet<String?>()

    fun hasReminder(connection: Connection?): Boolean = connection != null && connection.reconstructionKey in keys

    fun setReminder(connection: Connection) {
        keys.add(connection.reconstructionKey)
    }

    fun deleteReminders(connection: Connection) {
        keys.remove(connection.reconstructionKey)
    }

    companion object {
        private val instance = ReminderManager()

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ReminderManager = instance
    }
}

/** Subscribes a push alert for [connection] on the device (no push server here) and gives it. */
internal fun subscribeAlert(connection: Connection, commuter: Boolean): PushSubscription {
    val store = PushManager.instance().store
    store.values.firstOrNull { it.connection === connection }?.let { return it }
    val id = (if (commuter) "commuter-" else "alert-") + (store.size + 1)
    return (if (commuter) RepeatingPushAbo(id, connection) else PushSubscription(id, connection)).also { store[id] = it }
}

/** Actions of the details screen: 1 sets a push alert for the connection, 2 sets a change reminder; then the screen is refreshed. */
class RefreshDetailsTask(private val screen: ConnectionDetailsScreen, private val kind: Int) : Runnable {
    override fun run() {
        val connection = screen.currentConnection ?: return
        when (kind) {
            1 -> screen.mPushAbo = subscribeAlert(connection, false)
            else -> ReminderManager.getInstance(screen.requireContext()).setReminder(connection)
        }
        screen.refreshDetails()
    }
}

/** Deletes the push alert of [connection]. */
class RemoveConnectionAlertTask(private val screen: ConnectionDetailsScreen, private val connection: Connection, private val kind: Int) : Runnable {
    override fun run() {
        PushManager.instance().store.values.removeAll { it.connection === connection }
        screen.mPushAbo = null
        screen.refreshDetails()
    }
}

/** Sets a commuter alert (repeating on every day) for [connection] of [group]. */
class PushSubscriptionTask(
    private val screen: ConnectionDetailsScreen, private val group: ConnectionGroup?, private val connection: Connection, private val kind: Int,
) : Runnable {
    override fun run() {
        screen.mPushAbo = subscribeAlert(connection, true)
        screen.refreshDetails()
    }
}

/** Deletes the change reminders of the screen's connection. */
class DeleteRemindersTask(private val screen: ConnectionDetailsScreen, private val kind: Int) : Runnable {
    override fun run() {
        screen.currentConnection?.let { ReminderManager.getInstance(screen.requireContext()).deleteReminders(it) }
        screen.refreshDetails()
    }
}

/**
 * Looks up (off the main thread) the push alert of the screen's connection and shows on the main
 * thread whether one is set: the push button's state and the subscription state message.
 */
class SubscriptionStateTask(private val screen: ConnectionDetailsScreen, private val kind: Int) : Runnable {
    override fun run() {
        val connection = screen.currentConnection ?: return
        val abo = PushManager.instance().store.values.firstOrNull { it.connection === connection }
        AppUtils.runOnUiThread(Runnable {
            if (screen.view == null) return@Runnable
            screen.mPushAbo = abo
            screen.quickActionView.setPushButtonState(abo != null)
            screen.rootView.findViewById<TextView>(de.talnolor.spf.R.id.subscription_state_message)?.let {
                it.setText(de.talnolor.spf.R.string.haf_push_alert_active)
                it.visibility = if (abo != null) View.VISIBLE else View.GONE
            }
        })
    }
}

/** Takes the device's navigation manager: the navigation quick action is offered only with one. */
class ConnectionStateUpdate(private val screen: ConnectionDetailsScreen, private val connection: Connection, private val kind: Int) :
    NavigationManagerProvider.Callback {
    override fun onNavigationManager(manager: Any?) {
        screen.quickActionState.navigationAvailable = manager != null
    }
}
