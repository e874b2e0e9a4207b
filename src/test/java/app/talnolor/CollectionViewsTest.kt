/*
 * Checks the collection helpers: a key set that reads and removes through its BackingMap, a
 * character iterator that honours a step and a direction, and an iterator over a ViewGroup's
 * children whose remove takes the child out of the group.
 */
package app.talnolor

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionViewsTest {
    @Test
    fun keySetWalksAndRemovesThroughTheMap() {
        val map = BackingMap<String, Int>()
        listOf("a", "b", "c").forEachIndexed { i, k -> map.put(k, i) }
        val keys = MapKeySet(map)
        assertEquals(setOf("a", "b", "c"), keys.toSet())
        // retainAll drops b and returns true because the set changed; removeAll returns true
        // because "a" is removed, even though "x" is absent.
        assertTrue(keys.retainAll(listOf("a", "c")))
        assertTrue(keys.removeAll(listOf("x", "a")))
        assertEquals(listOf("c"), keys.toList())
        // Removals through the key set reach the backing map itself.
        assertFalse(map.containsKey("a"))
        assertThrows(UnsupportedOperationException::class.java) { keys.add("d") }
    }

    @Test
    fun charRangeStepsToItsLastElement() {
        assertEquals("ace", CharRangeIterator('a', 'e', 2).asSequence().joinToString(""))
        // A negative step counts down from 'd', giving d then b.
        assertEquals("db", CharRangeIterator('d', 'b', -2).asSequence().joinToString(""))
        // A start past the end with a positive step gives an empty iteration, and nextChar then
        // throws NoSuchElementException.
        val empty = CharRangeIterator('b', 'a', 1)
        assertFalse(empty.hasNext())
        assertThrows(NoSuchElementException::class.java) { empty.nextChar() }
    }

    @Test
    fun childrenIteratorRemovesLastReturnedChild() {
        val context = RuntimeEnvironment.getApplication()
        val group = FrameLayout(context)
        val views = List(3) { View(context) }
        views.forEach(group::addView)
        assertEquals(views, group.children.toList())
        val iterator = ViewGroupIterator(group)
        iterator.next()
        // remove takes out the child that next just returned, the first one, from the group
        // itself.
        iterator.remove()
        assertEquals(views.drop(1), group.children.toList())
    }
}
