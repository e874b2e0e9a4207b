/*
 * Shows the results of a connection search as a list and, when the MATRIX flag is set, as a time
 * matrix. Both are fed by a scoped ConnectionSelectionViewModel, which onCreateView binds to the
 * menu actions, push subscription controls, group toggles, sort controls and swipe refresh. The
 * request arrives in the argument bundle built by buildArguments, and onCreateView starts the
 * search only if the view model has no current request yet. The selectedGroup and resultEvent
 * observers store a group's connections and request id in connectionHolder and holderKey, then
 * call updateMatrix, which turns them into MatrixConnection rows. scrollToFirst and scrollToLast
 * are one-shot flags that the next drawn matrix pass uses and then clears. Matrix visibility is
 * kept in the "ConnectionOverview" store, so it outlives the view.
 */
package app.talnolor

import android.animation.ValueAnimator
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import de.talnolor.app.AppSettings
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.IntervalPushAbo
import de.talnolor.tracking.Webbug
import de.talnolor.trm.TrmLocationType
import de.talnolor.ui.planner.matrix.MatrixView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.BufferedSwipeRefreshLayout
import de.talnolor.ui.view.ConnectionOverviewHeaderView
import de.talnolor.ui.view.ConnectionSortButtonsLayout
import de.talnolor.ui.view.ConnectionSortDropdownLayout
import de.talnolor.ui.view.OptionDescriptionView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ProductResourceProvider
import de.talnolor.utils.RecyclerViewDecorations
import de.talnolor.utils.StringUtils
import de.talnolor.utils.TariffUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.BindingUtils
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.utils.livedata.observeNonNull
import de.talnolor.utils.material.setSwipeRefreshColors
import java.util.Calendar
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Menu actions are created per view in onCreateView and removed in clearViews, so each
 * VisibilityTarget field stays null while its feature flag is off.
 */
class ConnectionOverviewFragment : MenuScreenFragment() {

    /**
     * Latest request emitted by currentRequestParams; null until the first emission, so readers
     * fall back to the request deserialized from the arguments.
     */
    private var requestParams: ConnectionRequest? = null
    /**
     * Set only outside offline mode when the refresh button or the MATRIX flag is enabled;
     * setMatrixVisible adds and removes it as the matrix is shown.
     */
    var refreshAction: VisibilityTarget? = null
    private var matrixAction: VisibilityTarget? = null
    private var shortcutAction: VisibilityTarget? = null
    private var penaltyAction: VisibilityTarget? = null
    private var matrixView: MatrixView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Connections of the selected group, set only by the MATRIX observer in onCreateView;
     * updateMatrix draws nothing while this or holderKey is null.
     */
    var connectionHolder: ConnectionGroup? = null
    /**
     * Request id of connectionHolder; scrollMatrix compares against it to drop paging requests
     * from a matrix built for another request.
     */
    var holderKey: String? = null
    /**
     * Set by the list adapter's paging callback or by scrollMatrix, read once by the next
     * updateMatrix pass that gets past its visibility check, then reset to false.
     */
    private var scrollToFirst = false
    private var scrollToLast = false

    /**
     * The scope key comes from the arguments or, on first access, from identityHashHex, and is
     * written back into the arguments. A recreated fragment therefore resolves the same scoped
     * view model, and openConnectionDetails can pass the key on.
     */
    private val viewModel: ConnectionSelectionViewModel by lazy {
        val activity = requireActivity()
        val scope = requireArguments().getString("de.talnolor.planner.overview.viewmodel_scope")
            ?: identityHashHex()
        val args = requireArguments()
        args.putString("de.talnolor.planner.overview.viewmodel_scope", scope)
        // the grouped view model is only used when connection groups are enabled
        val viewModelClass = if (args.getBoolean("de.talnolor.planner.overview.enable_groups"))
            GroupedConnectionOverviewViewModel::class.java else SimpleConnectionOverviewViewModel::class.java
        // Both view model classes are used through the shared ConnectionSelectionViewModel type.
        activity.scopedViewModelProvider(this, scope).get(viewModelClass) as ConnectionSelectionViewModel
    }

    private val requestParamsLazy = lazy {
        // The cast throws ClassCastException if the stored request is not a ConnectionRequest;
        // requireArguments throws if the fragment has no arguments.
        RequestParams.deserialize(requireArguments().getString("request_params")) as ConnectionRequest
    }

    private val offlineLazy = lazy {
        requireArguments().getBoolean("offline", false)
    }

    /**
     * A non-null id means the overview belongs to an existing push subscription. It selects the
     * tracking names, shows the pause switch, blocks the abo button's enabled binding and loads
     * the subscription.
     */
    private val aboIdLazy = lazy {
        arguments?.getString("de.talnolor.arguments.overview.ABO_ID")
    }

    private val hideAboButtonLazy = lazy {
        arguments?.getBoolean("de.talnolor.arguments.overview.HIDE_ABO_BUTTON") ?: false
    }

    /**
     * The view model comes from talnolorViewModelStore with the activity's default factory, so its
     * lifetime follows that store rather than this fragment.
     */
    private val pushViewModel: PushAboViewModel by createViewModelLazy(
        PushAboViewModel::class,
        { talnolorViewModelStore() },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /** The overview's stored settings, which also log what the user switched (TaskRunnable 27). */
    val loggerLazy = lazy { TalnolorStorage.getStore("ConnectionOverview") }
    /**
     * Delegating to loggerLazy fetches the store on first use and shares the same instance with
     * anyone reading loggerLazy.
     */
    private val overviewStore by loggerLazy

    /**
     * Uses the destination of the latest emitted request, or of the argument request before any
     * emission.
     */
    override fun getTrackingParams(): ScreenTrackingInfo =
        ScreenTrackingInfo(TrmScreenType.CONNECTION_OVERVIEW, TrmLocationType.DESTINATION, (requestParams ?: requestParamsLazy.value).destination)

    /**
     * Menu actions are added before invalidateMenu at the end, and the search starts only after
     * every observer is attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_overview, container, false)

        val context = requireContext()
        val adapter = ConnectionAdapter(
            context,
            viewModel,
            viewLifecycleOwner,
            getAboId() != null,
            ::openConnectionDetails,
            { earlier: Boolean ->
                if (earlier) {
                    scrollToFirst = true
                } else {
                    scrollToLast = true
                }
            }
        )
        // Has to happen before the adapter is attached to list_connection further down, because
        // RecyclerView rejects this call once the adapter has observers.
        adapter.setHasStableIds(true)
        if (MainConfig.instance.getMode() != MainConfig.AppMode.OFFLINE
                && (MainConfig.instance.showOverviewRefreshButton() || AppConfig.instance.getBoolean("MATRIX", false))) {
            refreshAction = addMenuAction(RefreshMenuAction(0, ::refresh))
            // Keeps the refresh action disabled while a request is running.
            viewModel.loading.observe(viewLifecycleOwner) { isRunningRequest ->
                refreshAction?.setEnabled(!isRunningRequest)
            }
        }
        if (AppConfig.instance.getBoolean("MATRIX", false)) {
            // Flips the stored value and saves it as "true" or "false", which isMatrixVisible
            // reads back.
            matrixAction = addSimpleMenuAction(0, 5) {
                val visible = !isMatrixVisible()
                overviewStore.set("matrixVisbility", visible.toString())
                setMatrixVisible(visible)
            }
            updateMatrixAction(isMatrixVisible())
        }
        if (ShortcutSupport.isAvailable(getContext()) && AppConfig.instance.getBoolean("HOMESCREEN_SHORTCUT", false)) {
            shortcutAction = addSimpleMenuAction(
                de.talnolor.spf.R.string.haf_shortcut_menu_item, 15) {
                // Uses the latest emitted request, so the shortcut reflects the current search
                // rather than the initial arguments.
                ShortcutSupport.createShortcut(requireContext(), requestParams ?: requestParamsLazy.value)
            }.apply {
                setShowAsActionIfRoom(false)
            }
            // Sets the initial visibility; the currentRequestParams observer re-evaluates it on
            // each new request.
            updateShortcutAction()
        }
        if (AppConfig.instance.getBoolean("PERL_PENALTY_EDITOR_ENABLED", false)) {
            penaltyAction = addSimpleMenuAction(0, de.talnolor.android.R.drawable.haf_ic_edit_push, 20, adapter::openPenaltyEditor)
        }

        root.findViewById<View>(de.talnolor.spf.R.id.layout_connection_list_header)?.let {
            // A missing hide_header argument reads as false, so the header stays visible by
            // default.
            ViewUtils.setVisible(it, !requireArguments().getBoolean("hide_header"))
        }

        val headerView = root.findViewById<ConnectionOverviewHeaderView>(de.talnolor.spf.R.id.connection_overview_summary_header)
        // Keeps requestParams current for tracking, the shortcut, the abo setup and the matrix
        // search date.
        viewModel.currentRequestParams.observeNonNull(viewLifecycleOwner) { params ->
            requestParams = params
            updateShortcutAction()
        }
        viewModel.headerData.observeNonNull(viewLifecycleOwner, headerView::setLegHeader)

        /*
         * Push Observation
         */
        getAboId()?.let {
            // Only a subscription overview loads its subscription; flagDescription, abo and
            // pausedToday are presumably filled by this load.
            pushViewModel.loadAbo(it)
        }

        root.findViewById<OptionDescriptionView>(de.talnolor.spf.R.id.flag_description)?.let {
            pushViewModel.flagDescription.observe(viewLifecycleOwner) { selection ->
                it.setWarning(selection)
            }
        }

        root.findViewById<TextView>(de.talnolor.spf.R.id.text_intervall)?.let { textView ->
            pushViewModel.abo.observe(viewLifecycleOwner) { abo ->
                textView.text = abo?.toHumanString(requireContext())
            }
        }

        val pauseToday = root.findViewById<SwitchMaterial>(de.talnolor.spf.R.id.switch_push_pause_today)
        if (pauseToday != null) {
            // The switch is shown only for a subscription overview, but its observer and listener
            // are attached in either case.
            pauseToday.visibility = if (getAboId() != null) View.VISIBLE else View.GONE
            pushViewModel.pausedToday.observe(viewLifecycleOwner, pauseToday::setChecked)
            pauseToday.setOnClickListener {
                // isChecked already holds the toggled state when the click listener runs. The
                // coroutine is tied to the fragment's lifecycleScope, not to the view's.
                lifecycleScope.launch { updatePushPause(pauseToday.isChecked) }
            }
        }

        /*
         * Abo button
         */
        val aboButton = root.findViewById<Button>(de.talnolor.spf.R.id.button_push_interval_setup)
        if (aboButton != null) {
            // enable the button only if the feature is globally enabled and enabled in the configuration file,
            // the button is not hidden and no abo is shown
            if (AppConfig.instance.isPushEnabled() && AppConfig.instance.getBoolean("PUSH_SHOW_INTERVAL_BUTTON_IN_OVERVIEW", false)
                    && !hideAboButtonLazy.value && getAboId() == null) {
                // Outside this case the button keeps the enabled state from its layout; the click
                // listener below is attached either way.
                viewModel.aboButtonEnabled.observe(viewLifecycleOwner, aboButton::setEnabled)
            }
            aboButton.setOnClickListener {
                // Opens the interval setup for the latest emitted request, falling back to the
                // argument request.
                IntervalPushScreens.showSetup(this, requestParams ?: requestParamsLazy.value)
            }
        }

        // observeEvent delivers each message once, so a recreated view does not show it again.
        viewModel.messageEvent.observeEvent(viewLifecycleOwner) { message ->
            message.show(requireContext())
        }

        val groupIds = viewModel.groupIds
        // Toggles are built only in group mode 2 and only with more than one group id; null ids
        // are skipped when groups are added.
        if (AppConfig.instance.getConnectionGroupMode() == 2 && groupIds.size > 1) {
            val layoutManager = GroupToggleLayoutManager(
                requireContext(),
                viewModel,
                viewLifecycleOwner
            )
            for (groupId in groupIds) {
                if (groupId != null) {
                    layoutManager.addGroup(groupId)
                }
            }
            val columnCount = layoutManager.columnCount
            val showIconsAboveText = context.resources.getBoolean(de.talnolor.android.R.bool.haf_connection_group_icon_over_text)
            val turnOffGridDividers = context.resources.getBoolean(de.talnolor.android.R.bool.haf_connection_group_force_dividers)
            val dividerSize = context.resources.getDimensionPixelSize(de.talnolor.R.dimen.haf_divider_normal)
            // The spacing is 0 only when icons sit above the text and the force-dividers resource
            // is false. With a 2 px divider, (true, false) gives 0, (true, true) gives 2 and
            // (false, either) gives 2.
            val dividerSpace = if (showIconsAboveText && !turnOffGridDividers) 0 else dividerSize

            root.findViewById<RecyclerView>(de.talnolor.spf.R.id.connection_group_toggle_layout)?.let { toggleList ->
                toggleList.layoutManager = GridLayoutManager(toggleList.context, layoutManager.columnCount)
                toggleList.adapter = layoutManager.toggleAdapter
                toggleList.visibility = View.VISIBLE

                toggleList.addItemDecoration(
                    RecyclerViewDecorations.GridSpacesItemDecoration(
                        columnCount,
                        dividerSpace,
                        dividerSize,
                        AppUtils.isRtl(requireContext())
                    )
                )
            }

            val groupListBlackBackground = root.findViewById<View>(de.talnolor.spf.R.id.opts_blackbg)
            // Tapping the dimmed background closes the expanded group list.
            groupListBlackBackground.setOnClickListener {
                layoutManager.open = false
            }
            val groupList = root.findViewById<RecyclerView>(de.talnolor.spf.R.id.connection_group_list_layout)
            if (groupList != null) {
                groupList.addItemDecoration(DrawableDividerDecoration(groupList.context, de.talnolor.R.drawable.haf_divider))
                groupList.adapter = layoutManager.listAdapter
                // The group list and its dimmed background are always shown and hidden together as
                // the toggle expands or collapses.
                layoutManager.toggleAdapter.expandListener = ClusterExpandHandler { expanded: Boolean ->
                    val visibility = if (expanded) View.VISIBLE else View.GONE
                    groupList.visibility = visibility
                    groupListBlackBackground.visibility = visibility
                }
            }
        }

        val selectedConnectionGroup = root.findViewById<TextView>(de.talnolor.spf.R.id.text_selected_connection_group)
        // Any group change redraws the whole connection list; a null group clears the label.
        viewModel.selectedGroup.observe(viewLifecycleOwner) { group ->
            adapter.notifyDataSetChanged()
            selectedConnectionGroup?.text = group?.name
        }

        // Sort controls appear only with the flag on and at least two sort options.
        if (AppConfig.instance.getBoolean("OVERVIEW_SHOW_SORT_BUTTONS", false) && viewModel.sortConfiguration.options.size > 1) {
            val stubView = root.findViewById<ViewStub>(de.talnolor.spf.R.id.stub_sort_options_layout).apply {
                val sortMode = MainConfig.instance.overviewSortLayoutMode
                // display buttons or dropdown based on the sortMode-setting and the number of sort options. In case
                // there are more options than OVERVIEW_SORT_MAX_BUTTONS_COUNT, no buttons will be shown
                if (sortMode == MainConfig.OverviewSortLayoutMode.BUTTONS &&
                    viewModel.sortConfiguration.options.size <= AppConfig.instance.properties.getInt("OVERVIEW_SORT_MAX_BUTTONS_COUNT", 3)) {
                    layoutResource = de.talnolor.android.R.layout.haf_connection_sort_buttons_layout
                    (inflate() as ConnectionSortButtonsLayout).setViewModel(viewModel)
                } else {
                    layoutResource = de.talnolor.android.R.layout.haf_connection_sort_dropdown_layout
                    (inflate() as ConnectionSortDropdownLayout).setViewModel(viewModel)
                }
            }
            ViewUtils.setVisible(stubView, true)
        }

        val list = root.findViewById<RecyclerView?>(de.talnolor.spf.R.id.list_connection)?.apply {
            this.adapter = adapter
        }

        // Shows the progress view while loading is true and hides it otherwise.
        root.findViewById<View?>(de.talnolor.spf.R.id.progress_planner_loading)?.let { show ->
            BindingUtils.bindVisibleOrGone(show, this, viewModel.loading)
        }

        viewModel.resultEvent.observeEvent(viewLifecycleOwner) {
            // Each new result redraws the matrix; updateMatrix returns at once while the matrix is
            // hidden.
            updateMatrix()
        }

        val swipeLayout: SwipeRefreshLayout = root.findViewById<BufferedSwipeRefreshLayout>(de.talnolor.spf.R.id.swipe_refresh).also {
            // The spinner is set immediately on pull; the refreshing observer below turns it off
            // when the reload ends.
            it.setOnRefreshListener { refresh(); it.isRefreshing = true }
            it.setSwipeRefreshColors()
        }
        swipeRefresh = swipeLayout
        viewModel.refreshing.observe(viewLifecycleOwner) { isRunning ->
            swipeLayout.isRefreshing = isRunning
            // The list ignores input while a refresh is running.
            list?.isEnabled = !isRunning
        }
        if (AppConfig.instance.getBoolean("MATRIX", false)) {
            matrixView = root.findViewById<MatrixView>(de.talnolor.R.id.matrix)?.also { matrix ->
                viewModel.matrixLoading.observe(viewLifecycleOwner, matrix::setLoading)
                // A second selectedGroup observer feeds the matrix. A null group clears
                // connectionHolder and holderKey, so updateMatrix then draws nothing.
                viewModel.selectedGroup.observe(viewLifecycleOwner) { group ->
                    connectionHolder = group?.connections
                    holderKey = group?.requestId
                    updateMatrix()
                }
            }
            // Applies the stored visibility now that matrixView is known, since setMatrixVisible
            // returns early without it.
            setMatrixVisible(isMatrixVisible())
        }
        invalidateMenu()

        // A recreated view with the same scoped view model keeps its results instead of searching
        // again.
        if (viewModel.currentRequestParams.value == null) {
            viewModel.search(requestParamsLazy.value, offlineLazy.value)
        }
        viewModel.currentRequestParams.value?.let {
            // Only a plain first request, with no scroll context, no reconstruction data and no
            // retries, is published as the global current request.
            if (it.scrollContext == null && it.reconstructionData == null && it.retryCount == 0) {
                GlobalRequestStore.INSTANCE.setCurrentRequest(it)
            }
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        Webbug.trackScreen(activity, if (getAboId() == null) "tripplanner-overview" else "commuteralarm-trip-overview")
        // When groups are enabled, sends one event per child group with its stored expanded state.
        // A missing state counts as closed, and for duplicate ids associate keeps the last entry.
        if (!viewModel.groupsDisabled) {
            OnlineAppConfiguration.INSTANCE.getGroupConfigurations().groups.flatMap {
                it.children
            }.associate {
                val id = it.id
                id to (AppSettings.getInstance().getGroupExpanded(id) ?: false)
            }.forEach { (id, open) ->
                Webbug.trackEvent(
                    "tripplanner-overview-subcluster-*",
                    id,
                    Webbug.Param("state", if (open) "opened" else "closed"))
            }
        }
        AppNotificationManager.getInstance(requireContext()).cancel(2)
    }

    suspend fun updatePushPause(pause: Boolean) {
        // The message text depends on the requested state and is passed to the view model with it.
        val message = requireContext().getString(
            if (pause) de.talnolor.spf.R.string.haf_push_ov_pausetoday else de.talnolor.spf.R.string.haf_push_ov_resumetoday
        )
        // coroutineScope returns only after its block and any coroutines started inside it
        // complete, so the reload below comes after the pause change.
        coroutineScope {
            pushViewModel.setPausedToday(requireContext(), pause, message)
        }
        // Reloads the subscription to refresh abo and pausedToday; nothing is reloaded if no
        // subscription has been loaded yet.
        pushViewModel.abo.value?.id?.let {
            pushViewModel.loadAbo(it)
        }
    }

    fun openConnectionDetails(c: Connection, requestId: String) {
        // Reading viewModel here also ensures its scope key has been written into the arguments
        // before the bundle below copies it.
        viewModel.setSelectedConnection(c, requestId)
        val args = requireArguments()
        val params = Bundle().apply {
            // The details screen gets the same scope key and group flag that this fragment's view
            // model was resolved with.
            putString("de.talnolor.planner.overview.viewmodel_scope", args.getString("de.talnolor.planner.overview.viewmodel_scope"))
            putBoolean("de.talnolor.planner.overview.enable_groups", args.getBoolean("de.talnolor.planner.overview.enable_groups"))
        }
        (navigation as ScreenNavigation).showScreen(ConnectionDetailsScreen().apply {
            arguments = params
        }, 7)
    }

    /** The next view adds its menu actions again (onCreateView), so this view's go. */
    override fun clearViews() {
        // listOfNotNull skips actions whose feature flag was off when the view was built.
        listOfNotNull(refreshAction, matrixAction, shortcutAction, penaltyAction).forEach(::removeMenuAction)
    }

    fun refresh() {
        viewModel.reload(true, ClearSelectedGroups)
        // Reported as a refresh-type request, separately from the screen tracking.
        Webbug.trackEvent("tripplanner-request-triggered", Webbug.Param("type", "refresh"))
    }

    fun getAboId(): String? {
        return aboIdLazy.value
    }

    /** The view model of the shown connections (ActionClickListener 21 reloads it). */
    fun getOverviewViewModel(): ConnectionSelectionViewModel = viewModel

    /** Counts the overview as shown (with its tracking parameters). */
    fun trackScreen() {
        Webbug.trackScreen(requireActivity(), if (getAboId() == null) "tripplanner-overview" else "commuteralarm-trip-overview")
    }

    /** Loads earlier ([earlier]) or later connections into the matrix, while it still shows those of request [key]. */
    fun scrollMatrix(key: String, earlier: Boolean) {
        // Example: with holderKey "A", a paging request from a matrix built for "B" is ignored and
        // sets no scroll flag.
        if (key != holderKey) return
        // The flag makes the next updateMatrix scroll to the first or last connection of the new
        // data.
        if (earlier) scrollToFirst = true else scrollToLast = true
        viewModel.scroll(earlier)
    }

    fun setMatrixVisible(visible: Boolean) {
        val matrix = matrixView ?: return
        // When the refresh button is not configured on its own, the refresh action exists only
        // because of MATRIX and is shown only together with the matrix.
        if (!MainConfig.instance.showOverviewRefreshButton()) {
            refreshAction?.let {
                if (visible) {
                    addMenuAction(it)
                } else {
                    removeMenuAction(it)
                }
            }
        }
        matrix.visibility = if (visible) View.VISIBLE else View.GONE
        // The matrix and the pull-to-refresh list are always shown alternately.
        swipeRefresh?.visibility = if (visible) View.GONE else View.VISIBLE
        updateMatrixAction(visible)
        if (visible) {
            // Deferred with post, so the drawing runs from the message queue after the matrix has
            // been made visible and can have a measured size.
            matrix.post {
                updateMatrix()
            }
        }
        (parentView as? ConnectionScreenContainer)?.let {
            // The parent container is told the new state and relays out its views.
            it.matrixVisible = visible
            it.updateViews(it.view)
        }
    }

    /**
     * Only a stored "true", in any letter case, counts as visible, and only while the MATRIX flag
     * is on.
     */
    fun isMatrixVisible(): Boolean = AppConfig.instance.getBoolean("MATRIX", false) &&
            overviewStore.get("matrixVisbility").toBoolean()

    fun updateShortcutAction() {
        // The shortcut is offered for the original search, not for scrolled result pages; with no
        // emitted request yet it stays visible.
        shortcutAction?.setVisible(requestParams?.scrollContext == null)
    }

    fun updateMatrixAction(visible: Boolean) {
        // The icon and title describe the toggle's next effect: while the matrix is visible they
        // offer to turn it off.
        if (visible) {
            matrixAction?.setIconResId(de.talnolor.android.R.drawable.haf_action_matrix_off)
            matrixAction?.setTitleResId(de.talnolor.spf.R.string.haf_descr_matrix_off)
        } else {
            matrixAction?.setIconResId(de.talnolor.android.R.drawable.haf_action_matrix_on)
            matrixAction?.setTitleResId(de.talnolor.spf.R.string.haf_descr_matrix_on)
        }
        // Rebuilds the options menu so the new icon and title appear.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returning here skips the flag reset at the end, so pending scroll flags survive until a pass
     * with the matrix visible. A detached fragment or a missing holder still resets the flags and
     * runs the tail.
     */
    fun updateMatrix() {
        if (!isMatrixVisible()) {
            return
        }

        if (isAdded) {
            val holder = connectionHolder
            val key = holderKey
            if (holder != null && key != null) {
                val matrix = matrixView
                if (matrix != null) {
                    Calendar.getInstance().also {
                        // The search date comes from the latest request, or from the current time
                        // before any request is known.
                        val reqData = requestParams?.date ?: DateTime()
                        it.timeInMillis = reqData.calendar.millis
                        matrix.setSearchDate(it)
                    }

                    val context = requireContext()
                    val connections = ArrayList<MatrixConnection>()
                    // One matrix column per connection and one bar per section.
                    for (i in 0 until holder.connectionCount) {
                        val matrixSections = ArrayList<MatrixSection>()
                        val distCon = holder.getConnection(i)
                        val baseDate = distCon.date
                        val sectionCount = distCon.sectionCount
                        for (k in 0 until sectionCount) {
                            val section = distCon.getSection(k)

                            val startTime = Calendar.getInstance().also {
                                // Section times are clock times anchored to the connection's date.
                                it.timeInMillis =
                                    baseDate.atTime(section.departureStop.departureTime).calendar.millis
                            }
                            val endTime = Calendar.getInstance().also {
                                it.timeInMillis = baseDate.atTime(section.arrivalStop.arrivalTime).calendar.millis
                            }

                            val ires = ProductResourceProvider(context, section)
                            val smallBitmap = ires.smallBitmap
                            // Only ConnectionSection has a line label; other sections get an empty
                            // one.
                            var lineLabel: String? = if (section is ConnectionSection) section.icon.shortName else ""
                            // Labels over five characters are cut: "ABCDEFG" becomes "ABCDE"
                            // followed by an ellipsis.
                            if (lineLabel != null && lineLabel.length > 5) {
                                lineLabel = lineLabel.substring(0, 5) + "\u2026"
                            }
                            matrixSections.add(
                                MatrixSection(
                                    startTime.timeInMillis,
                                    endTime.timeInMillis,
                                    lineLabel,
                                    ires.backgroundColor,
                                    smallBitmap,
                                )
                            )
                        }

                        connections.add(
                            MatrixConnection(matrixSections).apply {
                                durationText = StringUtils.formatDurationPdb(context, distCon.duration,
                                    StringUtils.DurationFormatType.NORMAL)
                                distCon.changeCount.let {
                                    // The change count selects the plural form and also fills the
                                    // number in the text.
                                    changesText = context.resources.getQuantityString(de.talnolor.spf.R.plurals.haf_changes,
                                        it, it)
                                }
                                // The price text is set only when a short price exists; otherwise
                                // the field is left unchanged.
                                TariffUtils.getShortPriceText(context, distCon.tariff, context.getString(de.talnolor.spf.R.string.haf_price_from)).let {
                                    if (it != null) {
                                        this.priceText = it
                                    }
                                }
                            }
                        )
                    }

                    when {
                        // The branches are checked in order, so scrollToFirst wins over
                        // scrollToLast, and an empty result shows the error only when neither flag
                        // is set.
                        scrollToFirst -> {
                            matrix.setMatrixConnections(connections, true)
                            matrix.scrollToConnection(0, 3000)
                        }
                        scrollToLast -> {
                            matrix.setMatrixConnections(connections, false)
                            matrix.scrollToConnection(connections.size - 1, 3000)
                        }
                        connections.isEmpty() -> {
                            matrix.setErrorVisible(true)
                            matrix.setMatrixConnections(connections)
                            matrix.setErrorText(getString(de.talnolor.spf.R.string.haf_no_connection))
                        }
                        else -> {
                            matrix.setErrorVisible(false)
                            matrix.setMatrixConnections(connections)
                            if (matrix.matrixConnections.size > 0) {

                                matrix.stopScrolling()

                                // Fits the viewport vertically to the first connection, from its
                                // first departure to its last arrival, padded on both sides. For
                                // positions 100 and 400 with padding 20, top becomes 80 and bottom
                                // 420.
                                val connection = matrix.matrixConnections[0]
                                val minPosition = matrix.getYForTime(connection.sections[0].departureTime)
                                val maxPosition = matrix.getYForTime(
                                    connection.sections[connection.sections
                                        .size - 1].arrivalTime
                                )
                                val diff = matrix.getVerticalPadding(minPosition, maxPosition)
                                matrix.viewport.top = minPosition - diff
                                matrix.viewport.bottom = maxPosition + diff
                                matrix.constrainViewport()
                                // A zero width means the matrix has no measured size yet; the
                                // guard avoids dividing by it.
                                if (matrix.contentRect.width() != 0f) {
                                    matrix.scrollToPosition(
                                        matrix.contentWidth / matrix.contentRect.width() * matrix.viewport.width(),
                                        matrix.viewport.bottom
                                    )
                                    matrix.constrainViewport()
                                    matrix.refreshViewport()
                                    matrix.constrainViewport()
                                }
                            }
                        }
                    }

                    // The column index is used as the connection index in the holder captured by
                    // this pass, paired with its request id.
                    matrix.setOnColumnTapListener { column ->
                        openConnectionDetails(holder.getConnection(column), key)
                    }
                }
            }
        }

        // reset flags
        scrollToFirst = false
        // Both flags are cleared after each pass that got past the visibility check, whether or
        // not anything was drawn.
        scrollToLast = false

        matrixView?.also {
            it.setLoading(false)
            it.setCurrentTime(Calendar.getInstance())
            // The intro animation runs once per matrix: only when it is visible, initialized and
            // not yet animated.
            if (it.visibility == View.VISIBLE && it.initialized && !it.initialAnimationDone) {
                it.initialAnimationDone = true
                it.stopScrolling()

                val toDraw = RectF(it.viewport)
                // The viewport starts one viewport height higher and animates back to its fitted
                // place. For top 100 and bottom 400, it starts at -200 to 100 and moves to 100 to
                // 400 over 800 ms.
                val topOffset = -it.viewport.height()
                it.viewport = RectF(
                    it.viewport.left, it.viewport.top + topOffset, it.viewport.right, it.viewport.bottom + topOffset
                )
                it.viewportAnimator = ValueAnimator.ofObject(it.rectEvaluator, it.viewport, toDraw)
                it.viewportAnimator.addUpdateListener(it.animatorUpdateListener)
                it.viewportAnimator.duration = 800L
                it.viewportAnimator.start()
            }
        }
    }

    companion object {

        fun create(requestParams: ConnectionRequest, offline: Boolean, hideHeader: Boolean,
                   interval: IntervalPushAbo?, hideAbo: Boolean, enableGroups: Boolean): ConnectionOverviewFragment {
            // No scope key is stored here; the view model's lazy initializer creates one on first
            // access.
            val args = buildArguments(requestParams, offline, hideHeader, interval, hideAbo, enableGroups)
            return ConnectionOverviewFragment().apply {
                arguments = args
            }
        }

        fun buildArguments(requestParams: ConnectionRequest, offline: Boolean, hideHeader: Boolean,
                           interval: IntervalPushAbo?, hideAbo: Boolean, enableGroups: Boolean): Bundle =
            bundleOf(
                "request_params" to requestParams.serialize(),
                "offline" to offline,
                "hide_header" to hideHeader,
                "de.talnolor.arguments.overview.ABO_ID" to interval?.id,
                "de.talnolor.arguments.overview.HIDE_ABO_BUTTON" to hideAbo,
                "de.talnolor.planner.overview.enable_groups" to enableGroups
            )
    }
}
