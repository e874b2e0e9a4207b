/*
 * Checks the byte-channel helpers: reading a channel to its end, copying with a byte limit and
 * then closing the target, and isClosedAndEmpty on a closed channel.
 */
package app.talnolor

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ByteChannelsTest {
    private val bytes = ByteArray(10_000) { it.toByte() }

    @Test
    fun readsChannelToEndAndCopiesWithLimit() = runBlocking {
        assertArrayEquals(bytes, ByteReadChannel(bytes).toByteArray())

        val out = ByteChannel()
        // Only the first 1000 of the 10 000 bytes are copied; the count is returned and out is
        // closed for writing.
        assertEquals(1000L, ByteReadChannel(bytes).copyAndClose(out, 1000))
        assertTrue(out.isClosedForWrite)
        assertArrayEquals(bytes.copyOf(1000), out.toByteArray())
    }

    @Test
    fun closedAndEmptyOnlyReadsTheChannel() = runBlocking {
        val channel = ByteChannel()
        channel.writeFully(byteArrayOf(1, 2))
        channel.close()
        // A closed channel with unread bytes is not yet closed-and-empty; it becomes so only after
        // toByteArray drains it.
        assertFalse(channel.isClosedAndEmpty)
        assertArrayEquals(byteArrayOf(1, 2), channel.toByteArray())
        assertTrue(channel.isClosedAndEmpty)
    }
}
