package de.talnolor.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.talnolor.EventObserver

/** A value that is handled once by each of its handlers, told apart by a key. */
class Event<out T>(private val content: T) {
    private val handledBy = HashSet<String>()

    /** The content unless the handler [key] has had it; from now on it has. */
    @Synchronized
    fun getContentIfNotHandled(key: String): T? = if (handledBy.add(key)) content else null

    /** The content, handled or not. */
    fun peek(): T = content

    /** The content unless it has been consumed; from now on it has. */
    fun consume(): T? = getContentIfNotHandled("")
}

/** Posts [value] as a new event (from any thread). */
fun <T> postEvent(liveData: MutableLiveData<Event<T>>, value: T) = liveData.postValue(Event(value))

/** Tells [observer] each event's content once for the handler [key] while [owner] is active. */
fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, key: String = "", observer: Observer<in T>): EventObserver<T> =
    EventObserver(key, observer).also { observe(owner, it) }

/** Tells [observer] the content of every event, handled or not, while [owner] is active. */
fun <T> LiveData<Event<T>>.observeContent(owner: LifecycleOwner, observer: (T) -> Unit) =
    observe(owner) { observer(it.peek()) }
