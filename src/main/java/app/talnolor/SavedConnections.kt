package app.talnolor

import android.content.Context

/** The saved connections, and the history, favourite and request stores. */
class SavedConnections private constructor() {
    /** A list of stored entries. */
    class Store<T> {
        val entries = ArrayList<T>()

        fun reset() {
            entries.clear()
        }
    }

    val connections = ArrayList<Connection>()

    fun contains(connection: Connection): Boolean = connection in connections

    companion object {
        private val saved = SavedConnections()
        private val history = Store<Any>()
        private val favorites = Store<Any>()
        private val requests = Store<Any>()

        @JvmStatic
        fun of(@Suppress("UNUSED_PARAMETER") context: Context): SavedConnections = saved

        @JvmStatic
        fun historyStore(): Store<Any> = history

        @JvmStatic
        fun favoriteStore(): Store<Any> = favorites

        @JvmStatic
        fun requestStore(): Store<Any> = requests

        private val active = ActiveConnections()
        private val connectionHistory = ConnectionHistory()

        /** The saved connections. */
        @JvmStatic
        fun activeConnections(): ActiveConnections = active

        /** The connections looked at lately. */
        @JvmStatic
        fun history(): ConnectionHistory = connectionHistory

        /** Whether [connection] is saved. */
        fun contains(connection: Connection): Boolean = active.find(connection) != null

        /** Saves [connection] and makes it the active one; saving it again removes it. Gives whether it is saved now. */
        @JvmStatic
        fun toggleSaved(connection: Connection): Boolean {
            active.find(connection)?.let {
                active.remove(it)
                return false
            }
            active.store(StoreActionRequest.Save(null, connection, DateTime()))
            active.setActive(active.find(connection))
            return true
        }

        /** Only connections that can be rebuilt from the server (with a reconstruction key) are kept. */
        @JvmStatic
        fun canStore(connection: Connection): Boolean = connection.reconstructionKey != null

        /** With [replace], drops the history's older entry of [connection], so that the one stored next is the only one. */
        @JvmStatic
        fun prepareForStore(connection: Connection, replace: Boolean) {
            if (replace) connectionHistory.find(connection)?.let { connectionHistory.remove(it) }
        }
    }
}
