package de.talnolor.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Tells [observer] each value that is not null while [owner] is active. */
fun <T> LiveData<T?>.observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) = observe(owner) { value -> value?.let(observer) }
