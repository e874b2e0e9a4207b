package de.talnolor.utils.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/** Observes the values of an event [LiveData] that are set from now on (not the one it holds); nulls are skipped. */
fun <T> LiveData<T>.observeEvent(owner: LifecycleOwner, observer: Observer<T>) {
    var skip = value != null
    observe(owner) {
        if (skip) skip = false else if (it != null) observer.onChanged(it)
    }
}
