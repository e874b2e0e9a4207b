package de.talnolor.app.screennavigation

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.talnolor.BaseScreenFragment
import app.talnolor.Navigation
import app.talnolor.NavigationListener
import app.talnolor.NavigationState
import de.talnolor.app.menu.navigationactions.NavigationAction

/**
 * Shows the app's screens in the activity's stage containers and keeps their back stack. A navigation
 * action starts a new back stack with its screen; pushed screens go on top of it.
 */
class ScreenNavigation(
    private val fragmentManager: FragmentManager,
    private val containerIds: Map<NavigationState.Stage, Int>,
) : NavigationState {

    private class Entry(val screen: BaseScreenFragment, val action: NavigationAction?, val stage: NavigationState.Stage)

    private val backStack = ArrayList<Entry>()
    private val listeners = ArrayList<NavigationListener>()

    override val currentAction: NavigationAction?
        get() = backStack.lastOrNull()?.action

    fun addNavigationListener(listener: NavigationListener) {
        listeners.add(listener)
    }

    override fun getScreen(stage: NavigationState.Stage): BaseScreenFragment? =
        containerIds[stage]?.let { fragmentManager.findFragmentById(it) as? BaseScreenFragment }

    override fun getBackStackSize(): Int = backStack.size

    /** Shows [screen] on top of the current one; [flags] say how, as for [navigate]. */
    fun showScreen(screen: BaseScreenFragment, flags: Int) = navigate(screen, null, flags)

    /** Shows [screen] in the back stack of [action]; [flags] say how, as for [navigate]. */
    fun showScreen(screen: BaseScreenFragment, action: NavigationAction?, flags: Int) = navigate(screen, action, flags)

    /** Empties the back stack of [action]: the navigation keeps one back stack, so it starts afresh. */
    fun resetStack(@Suppress("UNUSED_PARAMETER") action: NavigationAction?) = backStack.clear()

    /** Starts a new back stack with the screen of [action]. */
    fun navigate(action: NavigationAction) {
        backStack.clear()
        show(Entry(action.createScreen(), action, NavigationState.Stage.MAIN))
    }

    /** Shows [screen] on top of the current one, under the current action. */
    fun push(screen: BaseScreenFragment) {
        show(Entry(screen, currentAction, NavigationState.Stage.MAIN))
    }

    override fun navigate(screen: BaseScreenFragment, action: NavigationAction?, flags: Int) = push(screen)

    /** Shows [screen] on top of the current one; [flags] say how, as for [navigate]. */
    fun push(screen: BaseScreenFragment, flags: Int) = navigate(screen, null, flags)

    /** The screen of the home action, once the activity has started up. */
    var homeScreen: BaseScreenFragment? = null

    /** The screen the app started with. */
    var startScreen: BaseScreenFragment? = null
        private set

    /** Takes [screen] as the start screen; it shows unless a screen shows already. */
    fun initStartScreen(screen: BaseScreenFragment) {
        startScreen = screen
        if (backStack.isEmpty()) push(screen)
    }

    /** Goes back to the previous screen; returns false when there is none. */
    fun goBack(): Boolean {
        if (backStack.size <= 1) return false
        backStack.removeAt(backStack.size - 1)
        show(backStack.removeAt(backStack.size - 1))
        return true
    }

    private fun show(entry: Entry) {
        backStack.add(entry)
        val containerId = containerIds[entry.stage] ?: containerIds.getValue(NavigationState.Stage.MAIN)
        fragmentManager.beginTransaction().replace(containerId, entry.screen).commitNow()
        listeners.forEach { it.updateNavigationUi() }
    }

    // --- Slots (TaskRunnable 11): the stages of the root and of each tab's stack set slot states ---
    var needsUpdate = false
    val fragmentController = Navigation.FragmentController(fragmentManager)
    var rootStage = Navigation.Stage(emptyMap())
    val stacks = HashMap<NavigationAction?, Navigation.Stack>()
    val currentTab: NavigationAction? get() = currentAction
    val slots: Collection<Navigation.Slot> get() = fragmentController.containers.keys
    val stateHolder = MutableLiveData<Map<Navigation.Slot, Navigation.SlotState>>()

    fun snapshotState(): Map<Navigation.Slot, Navigation.SlotState> = LinkedHashMap(fragmentController.currentState)

    fun onNavigationFinished() = listeners.forEach { it.updateNavigationUi() }
}
