package app.talnolor

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

// LiveData.asFlow and Flow.asLiveData extensions

    fun <T : Any?> LiveData<T>.asFlow(): Flow<T> = flow {
        // create a conflated channel
        val channel = Channel<T>(Channel.CONFLATED)
        // register observer to enqueue when emitting into the channel
        val observer = ChannelObserver(channel)
        // LiveData observers must be added on the main thread. immediate avoids a redispatch when
        // already there.
        withContext(Dispatchers.Main.immediate) {
            observeForever(observer)
        }
        try {
            // emit incoming events until the Flow consumer is cancelled
            for (event in channel) {
                emit(event)
            }
        } finally {
            // The collector may be cancelled here, so removal is launched separately on the main
            // thread.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                removeObserver(observer)
            }
        }
    }

    fun <T : Any> Flow<T>.asLiveData(
        context: CoroutineContext = EmptyCoroutineContext,
        timeoutInMs: Long = 5000L,
    ) = liveData(context, timeoutInMs) {
        collect {
            emit(it)
        }
    }
