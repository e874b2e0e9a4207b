package app.talnolor

import io.ktor.util.AttributeKey

/** Values kept by key; a value is made the first time its key is asked for. */
class ValueStore {
    val entries: HashMap<AttributeKey<*>, Any?> = hashMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T> computeIfAbsent(key: AttributeKey<T>, block: () -> T): T {
        val result = entries[key]
        // A stored null counts as absent, so block runs again for a key mapped to null.
        if (result == null) {
            val created = block()
            val previous = entries.put(key, created)
            return if (previous != null) previous as T else created
        }
        return result as T
    }

    fun getMap(): MutableMap<AttributeKey<*>, Any?> {
        return entries
    }
}
