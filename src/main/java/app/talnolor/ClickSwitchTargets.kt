package app.talnolor

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import de.talnolor.app.MainConfig
import de.talnolor.ui.planner.matrix.MatrixView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.logger.RequestLogEntry

/** The logged requests; its details button opens the picked entry (ActionClickListener 0). */
class RequestLogFragment : BaseScreenFragment() {
    class LogViewModel : ViewModel() {
        var requestLogEntry: RequestLogEntry? = null
    }

    private val logModel by viewModels<LogViewModel>()

    fun getLogViewModel(): LogViewModel = logModel
}

/** Whether map flyouts show all details of a place (config MAP_DETAILED_FLYOUT). */
fun MainConfig.useDetailedFlyout(): Boolean = getBoolean("MAP_DETAILED_FLYOUT", false)

/** The lead times a push alert offers (minutes), shown as [labels] (SwitchObserver 9). */
val PushSubscriptionFragment.optionValues: List<Int>
    get() = resources.getStringArray(de.talnolor.spf.R.array.haf_push_reminder_time_leave_minutes).map { it.toInt() }

val PushSubscriptionFragment.labels: List<String>
    get() = optionValues.map { getString(de.talnolor.spf.R.string.haf_duration_minutes, it) }

/** The via slots of the request (maxViaCount of them; null: an empty slot). */
val ConnectionRequest.viaLocations: List<de.talnolor.data.Location?>
    get() = List(MainConfig.instance.maxViaCount()) { vias.getOrNull(it) }

/** The minutes stayed at each via slot. */
val ConnectionRequest.viaDurations: IntArray
    get() = IntArray(MainConfig.instance.maxViaCount()) { viaStays.getOrElse(it) { 0 } }

fun ConnectionDetailsScreen.screenNavigation(): NavigationState = getNavigation()

/** What the tariff rows of a connection's details need: the screen's activity and navigation, the connection and its request. */
class TariffAdapterParams(
    val activity: FragmentActivity,
    val navigation: NavigationState,
    val connection: Connection,
    val request: ConnectionRequest?,
)

/** The fare groups of a connection's tariff: here its one fare. */
val ConnectionPrice.groups: List<CharSequence> get() = listOf(formattedPrice)

/** The group the overview shows, as its group observers see it: the request [key] and the group's clusters. */
typealias GroupSelection = OverviewGroup

val OverviewGroup.key: String get() = requestId

/** The id of the group; the overview without groups shows all connections. */
val OverviewGroup.groupId: String get() = id ?: GroupedConnectionOverviewViewModel.GROUP_ALL

/** A sub-group of a connection group ([id]) and whether it is open. */
class ClusterSelection(val id: String, val expanded: Boolean)

/** The sub-groups that the server's group configuration gives the group, open as last left. */
val OverviewGroup.clusters: List<ClusterSelection>
    get() = OnlineAppConfiguration.INSTANCE.getGroupConfigurations().groups.filter { it.id == id }.flatMap { it.children }
        .map { ClusterSelection(it.id, de.talnolor.app.AppSettings.getInstance().getGroupExpanded(it.id) ?: false) }

/** The matrix's controls for the request [key]: kind 7 loads earlier connections, kind 3 later ones. */
class MatrixTapListener(private val fragment: ConnectionOverviewFragment, private val key: String, private val kind: Int) : MatrixView.TapListener {
    override fun onTap() = fragment.scrollMatrix(key, kind == 7)
}
