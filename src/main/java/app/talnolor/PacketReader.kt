package app.talnolor

/**
 * Base for readers that start at segment head with remaining bytes, drawing segments from pool.
 */
abstract class PacketReader(head: BufferSegment, remaining: Long, pool: SegmentPool<BufferSegment>) :
    AbstractReader(head, remaining, pool)
