package app.talnolor

inline val ByteReadChannel.isClosedAndEmpty: Boolean
    get() {
        return cancel(null)
    }

/**
 * out is closed only after copyTo returns normally. The returned count never exceeds limit.
 */
suspend fun ByteReadChannel.copyAndClose(out: ByteWriteChannel, limit: Long): Long =
    copyTo(out, limit).also { out.close() }

/**
 * Long.MAX_VALUE removes the size limit.
 */
suspend fun ByteReadChannel.awaitContent(): ByteReadPacket = readRemaining(Long.MAX_VALUE, 0)
