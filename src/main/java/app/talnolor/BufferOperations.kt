package app.talnolor

/**
 * Helpers for moving bytes between chunked buffers and inputs/outputs.
 * The instance also serves as an [InstanceFactory].
 */
class BufferOperations : InstanceFactory {
    /**
     * Binds RegisteredService to the ServiceDependency resolved from the container.
     */
    override fun create(container: DependencyContainer): Any =
        ServiceBinding.Entry(RegisteredService::class.java, container.resolve(ServiceDependency::class.java))

    companion object {
        /**
         * Empty [ByteArray].
         */
        @JvmField
        val EMPTY_BYTES = ByteArray(0)

        /**
         * Shared instance.
         */
        @JvmField
        val instance = BufferOperations()

        @JvmStatic
        fun writeAndRelease(output: ByteOutput, current: BufferChunk) {
            // A BaseOutput commits its own head and keeps ownership of the chunk. Other outputs
            // receive all of its bytes, and the chunk then returns to the pool.
            if (output is BaseOutput) {
                output.commitHead()
                return
            }
            StreamHelpers.writeFully(output, current)
            current.release(BufferChunk.POOL)
        }

        @JvmStatic
        fun transfer(input: ByteInput, current: BufferChunk) {
            // A chunk passed as its own input has nothing to hand back.
            if (current === input) return
            if (input is BaseInput) {
                val state = current.state
                val writePosition = state.writePosition
                val readPosition = state.readPosition
                // No unread bytes remain when the write position is at or before the read
                // position.
                if (writePosition <= readPosition) {
                    // chunk fully read: continue with the next one
                    input.nextHead(current)
                } else if (current.capacity - state.limit < 8) {
                    // little end gap left: try to move the unread rest into the next chunk
                    val next = current.getNext()
                    if (next == null) {
                        input.completeRead(current)
                    } else {
                        val remaining = current.state.writePosition - current.state.readPosition
                        // With capacity 100 and limit 97 the gap is 3, so up to 8 - 3 = 5 unread
                        // bytes move; with 12 remaining, size is 5.
                        val size = minOf(remaining, 8 - (current.capacity - current.state.limit))
                        // The next chunk's start gap must hold size bytes, or the read is
                        // completed as is.
                        if (next.state.startGap < size) {
                            input.completeRead(current)
                        } else {
                            next.moveReadPosition(next.state.readPosition - size)
                            // If unread bytes stay behind, current is shared and stays head.
                            // Otherwise next becomes head, and current is unlinked and released to
                            // the input's pool.
                            if (remaining > size) {
                                current.share()
                                input.state.headLimit = current.state.writePosition
                                input.setRemaining(input.state.remaining + size)
                            } else {
                                input.setHead(next)
                                val nextState = next.state
                                input.setRemaining(input.state.remaining - (nextState.writePosition - nextState.readPosition - size))
                                current.clearNext()
                                current.release(input.pool)
                            }
                        }
                    }
                } else {
                    input.state.headPosition = readPosition
                }
                return
            }

            val state = current.state
            // This discards capacity - limit + readPosition bytes. Capacity 100, limit 92, read 30
            // and write 50 give 100 - 42 - 20 = 38.
            StreamHelpers.discard(
                input,
                current.capacity - (state.limit - state.writePosition) - (state.writePosition - state.readPosition)
            )
            current.release(BufferChunk.POOL)
        }

        @JvmStatic
        fun prepareForWrite(output: ByteOutput, capacity: Int, current: BufferChunk?): BufferChunk {
            // An existing head is committed before a new one of the requested capacity is
            // prepared.
            if (output is BaseOutput) {
                if (current != null) {
                    output.commitHead()
                }
                return output.prepareHead(capacity)
            }
            // Other outputs flush and reuse current, or borrow a pooled chunk when there is none.
            if (current != null) {
                StreamHelpers.writeFully(output, current)
                current.resetForWrite()
                return current
            }
            return (BufferChunk.POOL as BufferChunk.Pool).borrow() as BufferChunk
        }

        @JvmStatic
        fun readBuffer(input: ByteInput, minSize: Int): BufferChunk? {
            if (input is BaseInput) {
                return input.prepareRead(minSize, input.getHead())
            }
            // A chunk used as its own input is returned only while it has unread bytes.
            if (input is BufferChunk) {
                val state = input.state
                return if (state.writePosition > state.readPosition) input else null
            }
            var chunk: BufferChunk? = null
            // At end of input this returns null without borrowing a chunk.
            if (!input.isEndOfInput()) {
                val dst = (BufferChunk.POOL as BufferChunk.Pool).borrow() as BufferChunk
                chunk = dst
                val state = dst.state
                val writePosition = state.writePosition
                val read = input.peekTo(
                    dst.memory,
                    writePosition,
                    0L,
                    minSize.toLong(),
                    (state.limit - writePosition).toLong()
                ).toInt()
                dst.commitWritten(read)
                // Bytes read are committed before the check, so a short read still throws for
                // fewer than minSize bytes.
                if (read < minSize) {
                    IoErrors.prematureEndOfStream(minSize)
                }
            }
            return chunk
        }

        @JvmStatic
        fun readInto(input: ByteInput, current: BufferChunk): BufferChunk? {
            if (current === input) {
                val state = current.state
                return if (state.writePosition > state.readPosition) current else null
            }
            if (input is BaseInput) {
                return input.nextHead(current)
            }

            val state = current.state
            StreamHelpers.discard(
                input,
                current.capacity - (state.limit - state.writePosition) - (state.writePosition - state.readPosition)
            )
            current.resetForWrite()

            if (!input.isEndOfInput()) {
                val writePosition = current.state.writePosition
                val free = current.state.limit - writePosition
                // After resetForWrite the chunk must have at least one free byte, since at least
                // one byte is requested.
                if (1 > free) {
                    throw IllegalArgumentException(
                        "Not enough free space in the destination buffer to write the specified minimum number of bytes: min = 1, free = ${current.state.limit - current.state.writePosition}."
                    )
                }
                val read = input.peekTo(
                    current.memory,
                    writePosition,
                    0L,
                    1L,
                    minOf(free, Int.MAX_VALUE).toLong()
                ).toInt()
                current.commitWritten(read)
                if (read > 0) return current
            }

            // At end of input or on a zero-byte read, current goes back to the pool, so the caller
            // must not reuse it once this returns null.
            current.release(BufferChunk.POOL)
            return null
        }
    }
}
