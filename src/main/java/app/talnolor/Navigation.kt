package app.talnolor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import de.talnolor.app.screennavigation.ScreenNavigation

/**
 * The screen navigation as slots: each stage of a tab's stack sets the state of some slots (a
 * fragment shown, or hidden); the topmost state of each slot is what its container shows.
 */
object Navigation {
    /** A place on screen that shows at most one fragment. */
    class Slot(val name: String) {
        override fun toString() = name
    }

    sealed class SlotState {
        data class Shown(val fragment: Fragment) : SlotState()

        object Hidden : SlotState()
    }

    /** One step of a stack: the slot states it sets. */
    class Stage(val slotStates: Map<Slot, SlotState>)

    /** The stages of a tab, the top last. */
    class Stack(val stages: MutableList<Stage> = ArrayList())

    /** The view that shows a slot's fragment, told when the slot is shown again or hidden. */
    interface Container {
        fun containerId(): Int

        fun onShown()

        fun onHidden()
    }

    /** The slots' containers in the activity and the state each one shows now. */
    class FragmentController(val fragmentManager: FragmentManager) {
        val containers = LinkedHashMap<Slot, Container>()
        val currentState = LinkedHashMap<Slot, SlotState>()
    }
}

/** Told when a navigation's fragment changes are committed; updates the navigation's UI. */
class NavigationFinishListener(private val navigation: ScreenNavigation) {
    fun onNavigationFinished() = navigation.onNavigationFinished()
}

/** Runs a navigation listener after a commit ([kind] 2: the finish listener). */
class ListenerRunnable(private val listener: NavigationFinishListener, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) listener.onNavigationFinished()
    }
}
