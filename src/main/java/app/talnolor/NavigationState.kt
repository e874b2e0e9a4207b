package app.talnolor

import de.talnolor.app.menu.navigationactions.NavigationAction

/** The screen navigation as a screen sees it: which screen each stage shows, and the current action. */
interface NavigationState {
    /** The stages a screen can be shown on: the main area, and the details area beside it on tablets. */
    enum class Stage { MAIN, DETAILS }

    val currentAction: NavigationAction?

    fun getScreen(stage: Stage): BaseScreenFragment?

    fun getBackStackSize(): Int

    /** Shows [screen] on top of the current one; [action] and [flags] say how (location search). */
    fun navigate(screen: BaseScreenFragment, action: NavigationAction?, flags: Int)
}
