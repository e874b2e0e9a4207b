/*
 * Abstract ktor AbstractInput subclass whose constructor forwards the head chunk, remaining byte
 * count and buffer pool unchanged.
 */
package app.talnolor

import io.ktor.utils.io.core.AbstractInput
import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool

abstract class PacketReader(head: ChunkBuffer, remaining: Long, pool: ObjectPool<ChunkBuffer>) :
    AbstractInput(head, remaining, pool)
