/*
 * Moves bytes between ktor inputs and outputs and pooled chunk buffers, and the same class also
 * acts as an InstanceFactory. Each helper branches on the stream type. AbstractInput and
 * AbstractOutput manage their own head chunk, so the helper only delegates. Any other stream is
 * copied or discarded explicitly, and the chunk either goes back to ChunkBuffer.Pool or is reused.
 * Callers pair the helpers: prepareForWrite is followed by writeAndRelease, and readBuffer is
 * followed by readInto or transfer.
 */
package app.talnolor

import io.ktor.utils.io.core.discardExact
import io.ktor.utils.io.core.internal.DangerousInternalIoApi
import io.ktor.utils.io.core.internal.completeReadHead
import io.ktor.utils.io.core.internal.prepareReadNextHead
import io.ktor.utils.io.core.writeFully
import io.ktor.utils.io.core.AbstractInput
import io.ktor.utils.io.core.AbstractOutput
import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.Output
import io.ktor.utils.io.core.internal.ChunkBuffer

/**
 * Helpers for moving bytes between chunked buffers and inputs/outputs.
 * The instance also serves as an [InstanceFactory].
 */
@OptIn(DangerousInternalIoApi::class)
class BufferOperations : InstanceFactory {
    /**
     * Builds a ServiceBinding.Entry for RegisteredService, resolving ServiceDependency from the
     * container again on every call.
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
        fun writeAndRelease(output: Output, current: ChunkBuffer) {
            // A AbstractOutput commits its own head and keeps ownership of the chunk. Other outputs
            // receive all of its bytes, and the chunk then returns to the pool.
            if (output is AbstractOutput) {
                output.afterHeadWrite()
                return
            }
            // Bytes must be copied out before release, because a released chunk can be borrowed
            // and overwritten by another user of the pool.
            output.writeFully(current)
            current.release(ChunkBuffer.Pool)
        }

        @JvmStatic
        fun transfer(input: Input, current: ChunkBuffer) {
            // A ChunkBuffer is itself an Input, and reading from it already advanced its own
            // readPosition, so there is nothing to discard.
            if (current === input) return
            if (input is AbstractInput) {
                // The chunk's gap handling uses members the library keeps private.
                input.completeReadHead(current)
                return
            }

            // readBuffer only peeks, so the bytes the caller consumed are still in the input. The
            // expression reduces to readPosition + (capacity - limit). For example, with capacity
            // 4096, limit 4096, writePosition 100 and readPosition 30, it is 4096 - 0 - 70 = 30
            // bytes.
            input.discardExact(
                current.capacity - (current.limit - current.writePosition) - (current.writePosition - current.readPosition)
            )
            current.release(ChunkBuffer.Pool)
        }

        // Returns a chunk to write into. The capacity argument is only used in the AbstractOutput
        // branch. For other outputs, the previous chunk is flushed and reused after a reset, or a
        // fresh chunk is borrowed when there is none.
        @JvmStatic
        fun prepareForWrite(output: Output, capacity: Int, current: ChunkBuffer?): ChunkBuffer {
            if (output is AbstractOutput) {
                if (current != null) {
                    // The previous head is committed before a new one is requested, so its written
                    // bytes count toward the output.
                    output.afterHeadWrite()
                }
                return output.prepareWriteHead(capacity)
            }
            if (current != null) {
                output.writeFully(current)
                current.resetForWrite()
                return current
            }
            return ChunkBuffer.Pool.borrow()
        }

        // Returns a chunk with at least minSize readable bytes, or null when the input is already
        // at its end. A ChunkBuffer input is returned as-is only while it has unread bytes.
        @JvmStatic
        fun readBuffer(input: Input, minSize: Int): ChunkBuffer? {
            if (input is AbstractInput) {
                return input.prepareReadHead(minSize)
            }
            if (input is ChunkBuffer) {
                return if (input.writePosition > input.readPosition) input else null
            }
            var chunk: ChunkBuffer? = null
            if (!input.endOfInput) {
                val dst = ChunkBuffer.Pool.borrow()
                chunk = dst
                val writePosition = dst.writePosition
                // peekTo copies without consuming, asking for at least minSize bytes and at most
                // the free space of the chunk. The bytes stay in the input until transfer or
                // readInto discards the consumed part.
                val read = input.peekTo(
                    dst.memory,
                    writePosition.toLong(),
                    0L,
                    minSize.toLong(),
                    (dst.limit - writePosition).toLong()
                ).toInt()
                dst.commitWritten(read)
                // Fewer than minSize bytes means the input ended early, so an EOFException is
                // thrown instead of returning a short chunk.
                if (read < minSize) {
                    throw java.io.EOFException("Premature end of stream: expected $minSize bytes")
                }
            }
            return chunk
        }

        // Moves on after current has been read. It returns the same chunk refilled with at least
        // one byte, or null once no more data comes; in that case the chunk is released.
        @JvmStatic
        fun readInto(input: Input, current: ChunkBuffer): ChunkBuffer? {
            if (current === input) {
                return if (current.writePosition > current.readPosition) current else null
            }
            if (input is AbstractInput) {
                return input.prepareReadNextHead(current)
            }

            // The consumed bytes are discarded with the same readPosition + (capacity - limit)
            // count as in transfer. The reset that follows makes the whole chunk free again for
            // the next peek.
            input.discardExact(
                current.capacity - (current.limit - current.writePosition) - (current.writePosition - current.readPosition)
            )
            current.resetForWrite()

            if (!input.endOfInput) {
                val writePosition = current.writePosition
                val free = current.limit - writePosition
                // After resetForWrite, free can only be zero for a chunk with no usable space, and
                // such a chunk is rejected.
                if (1 > free) {
                    throw IllegalArgumentException(
                        "Not enough free space in the destination buffer to write the specified minimum number of bytes: min = 1, free = ${current.limit - current.writePosition}."
                    )
                }
                val read = input.peekTo(
                    current.memory,
                    writePosition.toLong(),
                    0L,
                    1L,
                    minOf(free, Int.MAX_VALUE).toLong()
                ).toInt()
                current.commitWritten(read)
                if (read > 0) return current
            }

            // This is reached both at end of input and when the peek returned no bytes, and the
            // caller must not use current afterwards.
            current.release(ChunkBuffer.Pool)
            return null
        }
    }
}
