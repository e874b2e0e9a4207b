/*
 * Forwards each observed value into a channel with trySend, without suspending.
 */
package app.talnolor

import androidx.lifecycle.Observer
import kotlinx.coroutines.channels.Channel

class ChannelObserver<T>(val channel: Channel<T>) : Observer<T> {

    override fun onChanged(value: T) {
        channel.trySend(value)
    }

}
