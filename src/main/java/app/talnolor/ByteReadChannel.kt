/*
 * Adds three ByteReadChannel helpers: a closed-for-read check, a copy capped at a byte limit that
 * then closes the output channel and returns the copy result, and a read of all remaining bytes
 * into one packet.
 */
package app.talnolor

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.copyTo
import io.ktor.utils.io.core.ByteReadPacket

inline val ByteReadChannel.isClosedAndEmpty: Boolean
    get() {
        return isClosedForRead
    }

suspend fun ByteReadChannel.copyAndClose(out: ByteWriteChannel, limit: Long): Long =
    copyTo(out, limit).also { out.close() }

suspend fun ByteReadChannel.awaitContent(): ByteReadPacket = readRemaining(Long.MAX_VALUE, 0)
