package de.talnolor.app.menu.actions

import android.content.Context

/** The emergency-call menu action. */
object ShowEmergencyMenuAction {
    /** Gives the context the action runs in. */
    fun interface ContextProvider {
        fun getContext(): Context
    }
}
