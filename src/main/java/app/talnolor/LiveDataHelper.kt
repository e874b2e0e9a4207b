package app.talnolor

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** A flag computed from other LiveData (lifecycle's MediatorLiveData). */
typealias ConfigBinding<T> = MediatorLiveData<T>

/** Writes to LiveData. */
object LiveDataHelper {
    /** Sets [value] unless the LiveData holds it already, so observers hear of changes only. */
    @JvmStatic
    fun <T> update(liveData: MutableLiveData<T>, value: T) {
        if (liveData.value != value) liveData.value = value
    }
}
