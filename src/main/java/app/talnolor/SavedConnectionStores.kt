package app.talnolor

/** A stored connection under its [getKey], with the time it was stored. */
open class SavedConnectionEntry(private val key: String, val data: Connection, val stored: DateTime) {
    fun getKey(): String = key

    /** Outdated once the connection has arrived. */
    fun isOutdated(): Boolean =
        data.date.withTime(StopTimeHelper.getTime(data.arrival, false)).time < System.currentTimeMillis()
}

/** A change of a connection store. */
sealed class StoreActionRequest {
    /** Stores [connection] under [key], replacing that entry; a new entry without a key. */
    class Save(val key: String?, val connection: Connection, val time: DateTime) : StoreActionRequest()
}

/** A store that takes [StoreActionRequest]s. */
interface WritableHistory {
    fun store(action: StoreActionRequest.Save)
}

/** Stored connections, newest first. */
open class ConnectionHistory : WritableHistory {
    private val entries = ArrayList<SavedConnectionEntry>()
    private var nextKey = 0

    fun getEntries(): List<SavedConnectionEntry> = ArrayList(entries)

    /** The entry of [connection] (the same object, or the same reconstruction key), or null. */
    fun find(connection: Connection): SavedConnectionEntry? = entries.firstOrNull {
        it.data === connection || connection.reconstructionKey != null && it.data.reconstructionKey == connection.reconstructionKey
    }

    override fun store(action: StoreActionRequest.Save): Unit = synchronized(this) {
        val index = entries.indexOfFirst { it.getKey() == action.key }
        val entry = SavedConnectionEntry(action.key?.takeIf { index >= 0 } ?: "c" + nextKey++, action.connection, action.time)
        if (index >= 0) entries[index] = entry else entries.add(0, entry)
    }

    fun remove(entry: SavedConnectionEntry) {
        entries.remove(entry)
    }
}

/** The connections the user saved; one of them may be the active one (the last saved). */
class ActiveConnections : ConnectionHistory() {
    private var activeKey: String? = null

    fun getActive(): SavedConnectionEntry? = getEntries().firstOrNull { it.getKey() == activeKey }

    fun setActive(entry: SavedConnectionEntry?) {
        activeKey = entry?.getKey()
    }
}
