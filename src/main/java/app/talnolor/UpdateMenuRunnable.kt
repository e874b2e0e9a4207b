package app.talnolor

import de.talnolor.ui.planner.screen.ConnectionDetailsScreen

/** Shows or hides the push and save entries of the connection details menu. */
class UpdateMenuRunnable(
    private val listener: ConnectionDetailsScreen.SaveClickListener,
    private val canSubscribe: Boolean,
    private val canSave: Boolean,
    @Suppress("unused") private val connection: Connection,
) : Runnable {
    override fun run() {
        val screen = listener.outer
        screen.pushOffered = canSubscribe
        screen.saveOffered = canSave
        screen.requireActivity().invalidateOptionsMenu()
    }
}
