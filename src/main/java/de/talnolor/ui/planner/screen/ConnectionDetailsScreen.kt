package de.talnolor.ui.planner.screen

import android.view.View
import app.talnolor.BaseScreenFragment

/** The details of a connection, with its push and save actions. */
class ConnectionDetailsScreen : BaseScreenFragment() {
    /** Whether the details may be changed. */
    class DetailsState(val readOnly: Boolean)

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
}
