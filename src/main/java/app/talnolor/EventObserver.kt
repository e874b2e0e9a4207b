package app.talnolor

import androidx.lifecycle.Observer
import de.talnolor.utils.livedata.Event

/** Observes events and tells [observer] each one's content once for the handler [key]. */
class EventObserver<T>(private val key: String, private val observer: Observer<in T>) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event.getContentIfNotHandled(key)?.let { observer.onChanged(it) }
    }
}
