/*
 * Presents the keys of a BackingMap as a live mutable set view: size, lookups, removal and clear
 * act on the map directly, and iteration runs through MapKeyIterator over the map's entries.
 */
package app.talnolor

// Key view backed by the map; adding keys is not supported.
internal class MapKeySet<Key, Value>(val map: BackingMap<Key, Value>) : MutableSet<Key> {
    override val size: Int
        get() = map.size

    override fun add(element: Key): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<Key>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        map.clear()
    }

    override fun contains(element: Key): Boolean {
        // A null key is reported absent without querying the map.
        if (element == null) {
            return false
        }
        return map.containsKey(element)
    }

    override fun containsAll(elements: Collection<Key>): Boolean {
        return elements.all { element -> contains(element) }
    }

    override fun isEmpty(): Boolean {
        return map.size == 0
    }

    override fun iterator(): MutableIterator<Key> {
        return MapKeyIterator(this)
    }

    override fun remove(element: Key): Boolean {
        if (element == null) return false
        // Removal counts as a change only when the map returns a non-null previous value.
        return map.remove(element) != null
    }

    override fun removeAll(elements: Collection<Key>): Boolean {
        var removed = false
        val i = elements.iterator()
        while (i.hasNext()) {
            // Every element is still tried; once any removal succeeds, the result stays true.
            if (remove(i.next()) || removed) {
                removed = true
            }
        }
        return removed
    }

    override fun retainAll(elements: Collection<Key>): Boolean {
        var removed = false
        val i = MapKeyIterator(this)
        while (i.hasNext()) {
            if (!elements.contains(i.next())) {
                removed = true
                // Removes through the iterator's entry walker, so the map is changed during the
                // walk without a second lookup.
                i.entries.remove()
            }
        }
        return removed
    }
}
