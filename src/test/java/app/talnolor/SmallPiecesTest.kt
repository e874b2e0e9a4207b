/*
 * Groups checks of small utilities that need no real screen: view models scoped by a key,
 * byte-level MAC and block helpers, content-type charsets, and secure URL schemes. It also covers
 * image rotation, lazy values, an attribute store, and key equality. Last, it checks a
 * reference-counted database that closes on its last release after a close was requested.
 */
package app.talnolor

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.util.AttributeKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmallPiecesTest {
    /**
     * An empty view model type; only the instance's identity matters.
     */
    class Counter : ViewModel()

    @Test
    fun scopedViewModelsAreSharedPerScopeKey() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val first = TalnolorUtils.scopedViewModelProvider(activity, activity, "a")[Counter::class.java]
        /**
         * The extension form with the same scope key returns the same instance as the utility
         * form.
         */
        assertSame(first, activity.scopedViewModelProvider(activity, "a")[Counter::class.java])
        /**
         * Another key gives a separate instance in the same activity.
         */
        assertNotSame(first, activity.scopedViewModel(activity, "b")[Counter::class.java])
        /**
         * A false condition throws even without a message.
         */
        assertThrows(IllegalStateException::class.java) { TalnolorUtils.checkState(false, null) }
    }

    @Test
    fun bytesCharsetsAndUrls() {
        // A hex string turned into 32 raw bytes, two digits per byte.
        val key = "85d6be7857556d337f4452fe42d506a80103808afb0db2fd4abff6af4149f51b".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val tag = poly1305Mac(key, "Cryptographic Forum Research Group".toByteArray())
        // The tag is compared as hex against a fixed expected value.
        assertEquals("a8061dc1305136c6c22b8baf0c0127a9", toHex(tag))
        // The byte right after the single data byte is the 0x80 marker.
        assertEquals(0x80.toByte(), padToBlock(byteArrayOf(1))[1])
        // Only the last byte is checked: a set top bit in the first byte shows up as 0x87 at the
        // end.
        assertEquals(0x87.toByte(), doubleBlock(ByteArray(16).also { it[0] = -128 })[15])
        assertEquals(Charsets.ISO_8859_1, ContentType.parse("text/plain; charset=latin1").getCharset())
        // An unknown charset name yields null instead of throwing.
        assertNull(ContentType.parse("text/plain; charset=nonsense!").getCharset())
        assertTrue(Url("wss://host/x").isSecureScheme())
        assertFalse(Url("http://host/x").isSecureScheme())
        assertEquals(180, getRelativeImageRotation(90, 270, true))
    }

    @Test
    fun lazyValuesAndStores() {
        var made = 0
        // NONE mode uses no locking; made counts how often the initializer ran.
        val lazy = LazyFactory.lazyWithMode(LazyThreadSafetyMode.NONE) { ++made }
        assertEquals(1, lazy.value)
        // A second read returns the cached 1, so the initializer ran once.
        assertEquals(1, lazy.value)
        val store = ValueStore()
        val key = AttributeKey<String>("k")
        assertEquals("x", store.computeIfAbsent(key) { "x" })
        // The existing key keeps x, and the second lambda's y is not stored.
        assertEquals("x", store.computeIfAbsent(key) { "y" })
        // Maps with the same entries in another order, null values included, count as equal keys.
        assertTrue(areKeysEqual(KeyObject(mapOf("a" to "1", "b" to null)), KeyObject(mapOf("b" to null, "a" to "1"))))
    }

    @Test
    fun counterClosesAtLastReleaseAfterRequest() {
        var closed = 0
        val database = object : CounterDatabase() {
            override fun close() {
                closed++
            }
        }
        // Two holders; closing needs both releases and a close request.
        database.refCount = 2
        val listener = CounterReleaseListener(database)
        listener.onReleased(object : ReleaseToken {})
        database.closeRequested = true
        // The first release came before any close request, so nothing is closed yet.
        assertEquals(0, closed)
        listener.onReleased(object : ReleaseToken {})
        // The last release after the request closes exactly once.
        assertEquals(1, closed)
    }
}
