package app.talnolor

import io.ktor.util.AttributeKey as StoreKey

/** Values kept by key; a value is made the first time its key is asked for. */
class ValueStore {
    val entries: HashMap<StoreKey<*>, Any?> = hashMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T> computeIfAbsent(key: StoreKey<T>, block: ZeroArgFunction<T>): T {
        val result = entries[key]
        // A stored null counts as absent, so block runs again for a key mapped to null.
        if (result == null) {
            val created = block.invoke()
            val previous = entries.put(key, created)
            return if (previous != null) previous as T else created
        }
        return result as T
    }

    fun getMap(): MutableMap<StoreKey<*>, Any?> {
        return entries
    }
}
