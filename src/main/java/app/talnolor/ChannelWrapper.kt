package app.talnolor

/**
 * Coroutine scope that takes its context from [delegate] and also gives access to [channel].
 */
internal class ChannelWrapper(
    private val delegate: CoroutineScope,
    override val channel: Channel,
) : CoroutineScope by delegate, WriterScope
