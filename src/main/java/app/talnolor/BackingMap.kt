package app.talnolor

/** The map whose keys [MapKeySet] shows; [size] is its entry count. */
class BackingMap<K, V> {
    internal val entries = HashMap<K, V>()

    val size: Int get() = entries.size

    fun put(key: K, value: V): V? = entries.put(key, value)
    fun containsKey(key: K): Boolean = entries.containsKey(key)
    fun remove(key: K): V? = entries.remove(key)
    fun clear() = entries.clear()
}

/** Walks a [BackingMap]'s entries; [remove] deletes the last one returned. */
class MapEntryIterator<K, V>(map: BackingMap<K, V>) :
    MutableIterator<MutableMap.MutableEntry<K, V>> by map.entries.entries.iterator()
