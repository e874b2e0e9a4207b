package de.talnolor.app.menu.actions

import app.talnolor.NavigationState

/** The menu action that shows the stack of screens of a navigation. */
object ShowStackMenuAction {
    /** Gives the navigation whose stack is shown. */
    fun interface ViewNavigationProvider {
        fun getViewNavigation(): NavigationState
    }
}
