package de.talnolor.navigation

import androidx.fragment.app.Fragment

/**
 * Stand-in for the device's turn-by-turn navigation service, which this build does not have: every
 * request is answered at once with no navigation manager.
 */
object NavigationManagerProvider {
    /** A navigation manager, or null when the device has none. */
    fun interface Callback {
        fun onNavigationManager(manager: Any?)
    }

    @JvmStatic
    fun requestNavigationManager(fragment: Fragment, callback: Callback) {
        callback.onNavigationManager(null)
    }
}
