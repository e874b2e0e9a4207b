package app.talnolor

import androidx.lifecycle.MutableLiveData

/** Lifecycle's MutableLiveData. */
typealias MutableStringLiveData<T> = MutableLiveData<T>
