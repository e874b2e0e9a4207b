package app.talnolor

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.WriterScope
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine scope that takes its context from [delegate] and also gives access to [channel].
 */
internal class ChannelWrapper(
    private val delegate: CoroutineScope,
    override val channel: ByteChannel,
) : CoroutineScope by delegate, WriterScope
