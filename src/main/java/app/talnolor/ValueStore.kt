package app.talnolor

class ValueStore : ComponentStore() {
    val entries: HashMap<StoreKey<*>, Any?> = hashMapOf()

    @Suppress("UNCHECKED_CAST")
    override fun <T> computeIfAbsent(key: StoreKey<T>, block: ProviderFunction<out T>): T {
        val result = entries[key]
        // A stored null counts as absent, so block runs again for a key mapped to null.
        if (result == null) {
            val created = block.invoke()
            val previous = entries.put(key, created)
            return if (previous != null) previous as T else created
        }
        return result as T
    }

    override fun getMap(): MutableMap<StoreKey<*>, Any?> {
        return entries
    }
}
