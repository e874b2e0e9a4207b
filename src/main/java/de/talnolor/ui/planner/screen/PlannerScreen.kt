package de.talnolor.ui.planner.screen

import app.talnolor.BaseScreenFragment
import app.talnolor.ConnectionDetailsData

/** The planner screen; shows the connection details data loaded for it. */
class PlannerScreen : BaseScreenFragment() {
    var details: ConnectionDetailsData? = null
        private set

    companion object {
        @JvmStatic
        fun onDataLoaded(screen: PlannerScreen, data: ConnectionDetailsData) {
            screen.details = data
        }
    }
}
