/*
 * Walks the keys of a BackingMap by delegating to a MapEntryIterator, so remove drops the current
 * entry from the map itself.
 */
package app.talnolor

internal class MapKeyIterator<Key, Value>(keySet: MapKeySet<Key, Value>) : MutableIterator<Key> {
    val entries = MapEntryIterator(keySet.map)
    override fun hasNext(): Boolean {
        return entries.hasNext()
    }

    override fun next(): Key {
        return entries.next().key
    }

    override fun remove() {
        entries.remove()
    }
}
