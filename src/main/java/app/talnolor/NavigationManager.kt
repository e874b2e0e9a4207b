package app.talnolor

/** Shows messages and connections of the planner. */
interface NavigationManager {
    fun interface MessageListener {
        fun showMessage(text: CharSequence)
    }

    val messageListener: MessageListener
    val requestParams: ConnectionRequest?

    fun showConnection(connection: Connection, params: ConnectionRequest?, options: android.os.Bundle?)
}

/** A task that shows its connection through [navigationManager]. */
class ConnectionTask(val navigationManager: NavigationManager)
