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
    }
}
