package de.talnolor.ui.planner.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.talnolor.BaseScreenFragment
import app.talnolor.Connection
import app.talnolor.ConnectionGroup
import app.talnolor.ConnectionListViewModel
import app.talnolor.ConnectionMapScreen
import app.talnolor.ConnectionRequest
import app.talnolor.ConnectionServices
import app.talnolor.ConnectionDetailsTask
import app.talnolor.ConnectionTimes
import app.talnolor.DateTime
import app.talnolor.ConnectionSelectionViewModel
import app.talnolor.GroupConnectionViewModel
import app.talnolor.GroupedConnectionOverviewViewModel
import app.talnolor.SimpleConnectionOverviewViewModel
import app.talnolor.MailConnectionInvoker
import app.talnolor.PushOptionsArgs
import app.talnolor.QuickActionState
import app.talnolor.SavedConnections
import app.talnolor.SingleConnectionViewModel
import app.talnolor.SotHintViewHolder
import app.talnolor.subscribeAlert
import app.talnolor.scopedViewModelProvider
import app.talnolor.identityHashHex
import app.talnolor.ConnectionCallbackAdapter
import app.talnolor.ConnectionError
import app.talnolor.Message
import app.talnolor.ConnectionBinder
import app.talnolor.ConnectionPagerAdapter
import app.talnolor.ConnectionRefreshController
import app.talnolor.ConnectionSection
import app.talnolor.PageIndicatorView
import app.talnolor.TariffLoader
import app.talnolor.TariffScreenViewModel
import androidx.viewpager.widget.ViewPager
import de.talnolor.app.MainConfig
import de.talnolor.data.Stop
import de.talnolor.utils.setVisible
import de.talnolor.spf.R
import de.talnolor.ui.view.ConnectionView
import de.talnolor.ui.view.CustomListView
import de.talnolor.ui.view.QuickActionView
import de.talnolor.utils.AppUtils

/**
 * The details of a connection: its head, quick actions (save, push alert, map, send by mail, more),
 * realtime messages and hints; the map of the connection shows over it. The connection comes from the
 * view model of the scope that the list it was picked from passes on.
 */
class ConnectionDetailsScreen : BaseScreenFragment() {
    /** Whether the details may be changed. */
    class DetailsState(val readOnly: Boolean)

    /** An entry of the action list: its [label] and what it does. */
    class LabeledAction(val label: String, val action: Runnable)

    var detailsState = DetailsState(false)
    /** Whether the menu offers the push alert and saving. */
    var pushOffered = false
    var saveOffered = false
    var pushStateUpdates = 0
        private set

    val contentView: View get() = requireView()

    /** When the connection was updated last, and whether an update is due. */
    var lastUpdate: app.talnolor.DateTime? = null
    var updatePending = false

    fun updatePushState() {
        pushStateUpdates++
    }

    inner class PushCallback {
        val outer: ConnectionDetailsScreen get() = this@ConnectionDetailsScreen
    }

    inner class SaveClickListener {
        val outer: ConnectionDetailsScreen get() = this@ConnectionDetailsScreen
    }

    /** Told while a push alert for the connection is set up. */
    inner class PushSetupCallback {
        val outer: ConnectionDetailsScreen get() = this@ConnectionDetailsScreen
    }

    lateinit var viewModel: ConnectionListViewModel
        private set
    var currentConnection: Connection? = null
        private set
    var currentConnectionGroup: ConnectionGroup? = null
    var requestParams: ConnectionRequest? = null
    var mSotHintHolder: SotHintViewHolder? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var isRefreshEnabled = true
    var connectionHeadView: ConnectionView? = null
    lateinit var quickActionView: QuickActionView
    val quickActionState = QuickActionState()
    val rootView: View get() = requireView()
    var pushSubscriptionDisabled = false
    /** The sections that a push alert covers, when it covers only some. */
    var lastRequestId: String? = null
    lateinit var offlineText: TextView
    var forOfflineConnection: Boolean? = null
    /** When the shown connection was loaded. */
    var referenceTime: DateTime? = null
    /** The realtime messages of the connection's stops. */
    val headerAdapter = MessageAdapter()
    var alternativesButton: View? = null
    var mPushAbo: PushOptionsArgs? = null

    var mapScreen: ConnectionMapScreen? = null
    lateinit var mapContainer: View
    lateinit var stickyTariffContainer: View
    var mapTransitioning = false

    /** The messages as a list's data. */
    class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var messages: List<Message> = emptyList()

        override fun getItemCount(): Int = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = messages[position].text
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_details_title)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        connectionHeadView = view.findViewById(R.id.connection_head)
        quickActionView = view.findViewById(R.id.quick_actions)
        offlineText = view.findViewById(R.id.text_offline)
        alternativesButton = view.findViewById(R.id.button_alternatives)
        mapContainer = view.findViewById(R.id.map_container)
        stickyTariffContainer = view.findViewById(R.id.sticky_tariff_container)
        viewModel = scopedViewModels().get(
            if (requireArguments().getBoolean(GROUPS)) GroupConnectionViewModel::class.java else SingleConnectionViewModel::class.java
        )
        if (viewModel.detailsState.value?.connection == null) {
            // Opened from the overview: the connection that it selected in the same scope.
            val overview = scopedViewModels().get(
                if (requireArguments().getBoolean(GROUPS)) GroupedConnectionOverviewViewModel::class.java else SimpleConnectionOverviewViewModel::class.java
            ) as ConnectionSelectionViewModel
            overview.selectedConnection?.let {
                currentConnectionGroup = overview.selectedGroup.value?.connections
                viewModel.setConnection(it, overview.selectedRequestId)
                viewModel.setRequestParams(overview.currentRequestParams.value)
            }
        }
        requestParams = viewModel.detailsState.value?.requestParams
        requestParams?.let { mSotHintHolder = SotHintViewHolder(view.findViewById(R.id.sot_container), currentConnectionGroup, it) }
        swipeRefreshLayout?.setOnRefreshListener { refreshConnection() }
        quickActionView.saveButton.setOnClickListener {
            currentConnection?.let { quickActionView.setSaveButtonState(SavedConnections.toggleSaved(it)) }
        }
        quickActionView.pushButton.setOnClickListener {
            currentConnection?.let {
                mPushAbo = subscribeAlert(it, false)
                refreshDetails()
            }
        }
        quickActionView.mailButton.setOnClickListener { currentConnection?.let { MailConnectionInvoker.invoke(requireContext(), it) } }
        quickActionView.mapButton.setOnClickListener { showMap() }
        quickActionView.moreButton.setOnClickListener { ConnectionDetailsTask(this, 1).run() }
        viewModel.detailsState.observe(viewLifecycleOwner) { state -> state.connection?.let { showConnection(it) } }
    }

    /** The view models of the scope that the list passed on (or of this screen without one). */
    fun scopedViewModels(): ViewModelProvider {
        val args = requireArguments()
        val scope = args.getString(SCOPE) ?: identityHashHex().also { args.putString(SCOPE, it) }
        return requireActivity().scopedViewModelProvider(this, scope)
    }

    /** Shows [connection] and its messages, and fills head and footer. */
    fun showConnection(connection: Connection) {
        currentConnection = connection
        referenceTime = DateTime()
        headerAdapter.messages = (0 until connection.sectionCount).flatMap { i ->
            connection.getSection(i).let { it.departure.messages + it.arrival.messages }
        }.distinctBy { it.text }
        val texts = headerAdapter.messages.map { it.text }
        rootView.findViewById<CustomListView>(R.id.rt_upper_message_list).setItems(texts.take(1))
        rootView.findViewById<CustomListView>(R.id.rt_lower_message_list).setItems(texts.drop(1))
        refreshDetails()
    }

    /** Fills head and footer again (ConnectionDetailsTask case 0). */
    fun refreshDetails() {
        if (view != null) ConnectionDetailsTask(this, 0).run()
    }

    /** Gets the connection again from the server. */
    private fun refreshConnection() {
        val connection = currentConnection ?: return
        ConnectionServices.create(requireContext(), null).also {
            it.setListener(object : ConnectionCallbackAdapter() {
                override fun onResult(list1: Connection, list2: ConnectionGroup) = AppUtils.runOnUiThread(Runnable { viewModel.setConnection(list1, viewModel.requestId) })

                override fun onError(errorCode: ConnectionError) = AppUtils.runOnUiThread(Runnable { swipeRefreshLayout?.isRefreshing = false })
            })
            it.refresh(connection, null, null)
        }
    }

    /** Push alerts need a connection that the server can find again. */
    fun isSubscriptionSupported(connection: Connection): Boolean = connection.reconstructionKey != null

    /** No alert for a connection that has left. */
    fun shouldHidePush(connection: Connection): Boolean = ConnectionTimes.remainingMinutes(connection) < 0

    /** Results computed without the server: the device is offline. */
    fun isHybridOnline(): Boolean = !AppUtils.isDeviceOnline(context)

    fun showSubscriptionMessage(view: View, text: String, drawable: Int) {
        view.findViewById<TextView>(R.id.subscription_message)?.apply {
            this.text = text
            setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
            visibility = View.VISIBLE
        }
    }

    /** Sets the push alert of the shown connection, or keeps the one of [id]. */
    fun subscribeConnectionPush(id: String?) {
        val connection = currentConnection ?: return
        if (id == null) mPushAbo = subscribeAlert(connection, false)
        refreshDetails()
    }

    /** Sets a push alert for [connection] and shows it. */
    fun subscribeWithProgress(connection: Connection?) {
        mPushAbo = subscribeAlert(connection ?: return, false)
        refreshDetails()
    }

    /** The actions in a list; picking one runs it. */
    fun showActionList(actions: List<LabeledAction>) {
        AlertDialog.Builder(requireContext())
            .setItems(actions.map { it.label }.toTypedArray()) { _, which -> actions[which].action.run() }
            .show()
    }

    /** Shows the map of the connection over the details. */
    fun showMap() {
        if (mapTransitioning) return
        val map = mapScreen ?: ConnectionMapScreen().also {
            mapScreen = it
            childFragmentManager.beginTransaction().add(R.id.map_container, it).commitNow()
        }
        childFragmentManager.beginTransaction().setCustomAnimations(R.anim.haf_fade_in, R.anim.haf_fade_out).show(map).commit()
        mapContainer.visibility = View.VISIBLE
        mapContainer.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.haf_fade_in).apply { setAnimationListener(FadeInListener(null)) })
        mapTransitioning = true
    }

    /** Leaves the map: the details show again. */
    override fun handleBackAction() {
        val map = mapScreen
        if (map != null && mapContainer.visibility == View.VISIBLE) {
            childFragmentManager.beginTransaction().hide(map).commit()
            mapContainer.visibility = View.GONE
        } else {
            super.handleBackAction()
        }
    }

    override fun hasInternalBackStates(): Boolean = mapContainer.visibility == View.VISIBLE

    /** Takes [fragment] off the screen's views. */
    fun detachSubView(fragment: Fragment) {
        childFragmentManager.beginTransaction().hide(fragment).commitNow()
    }

    /** Ends the map transition when the fade-in ends, then runs [then]. */
    inner class FadeInListener(private val then: Runnable?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            mapTransitioning = false
            then?.run()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Shows ([visible]) or hides the sticky tariffs when their fade ends. */
    inner class StickyFadeListener(private val visible: Boolean) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            stickyTariffContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    // --- A connection's details in full (DispatchingObserver 28) ---
    /** The key that finds the shown connection again, and whether it is to be loaded again. */
    var connectionKey: String? = null
    var reloadRequested: Boolean? = null

    /** The search group that the connection came from, and its request. */
    class GroupHolder {
        var group: ConnectionGroup? = null
        var requestParams: ConnectionRequest? = null
    }

    val groupHolder = GroupHolder()

    /** The fares of the shown connection. */
    val tariffViewModel: TariffScreenViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = TariffScreenViewModel(TariffLoader(requireContext().applicationContext)) as T
        }).get(TariffScreenViewModel::class.java)
    }

    fun showTariffProgress(show: Boolean) = rootView.findViewById<View>(R.id.tariff_progress).setVisible(show)

    var connectionController: ConnectionRefreshController? = null
    var pagerAdapter: ConnectionPagerAdapter? = null
    val sectionsView: RecyclerView get() = rootView.findViewById(R.id.connection_sections)
    val attributeListView: RecyclerView get() = rootView.findViewById(R.id.connection_attributes)
    val connectionPager: ViewPager get() = rootView.findViewById(R.id.connection_pager)
    val pageIndicator: PageIndicatorView get() = rootView.findViewById(R.id.connection_page_indicator)
    val connectionHeader: ConnectionView get() = connectionHeadView!!

    /** Whether the pages run from the latest connection to the earliest (config DETAILS_PAGER_REVERSE). */
    val reversePages: Boolean get() = MainConfig.instance.getBoolean("DETAILS_PAGER_REVERSE", false)

    /** The stop that the sections scroll to once the connection shows. */
    class SelectedStop(private val stop: Stop) {
        fun getStop(): Stop = stop
    }

    var selectedStop: SelectedStop? = null
    val connectionBinder = ConnectionBinder { connectionHeadView?.setData(it, referenceTime ?: DateTime(), true, true) }
    val detailsBinder = ConnectionBinder { refreshDetails() }

    /** The offline hint shows for a connection that was found offline. */
    fun updateViews() = offlineText.setVisible(forOfflineConnection == true)

    /** The open map shows [connection]. */
    fun updateMap(connection: Connection) {
        if (mapScreen != null && viewModel.detailsState.value?.connection !== connection) viewModel.setConnection(connection, viewModel.requestId)
    }

    fun reload() = refreshConnection()

    /** Scrolls the sections to [section] of [connection] (after the head row); nothing without one. */
    fun scrollToSection(connection: Connection, section: ConnectionSection?) {
        val index = (0 until connection.sectionCount).indexOfFirst { connection.getSection(it) === section }
        if (index >= 0) sectionsView.scrollToPosition(index + 1)
    }

    /** Shows the views again when the sections were refreshed, then runs [then]. */
    inner class ScreenListener(private val then: Runnable?) : ConnectionRefreshController.Listener {
        override fun onRefreshed() {
            updateViews()
            then?.run()
        }
    }

    private companion object {
        const val SCOPE = "de.talnolor.planner.overview.viewmodel_scope"
        const val GROUPS = "de.talnolor.planner.overview.enable_groups"
    }
}
