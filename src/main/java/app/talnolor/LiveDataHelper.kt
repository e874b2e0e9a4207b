package app.talnolor

import androidx.lifecycle.MutableLiveData

/** Writes to LiveData. */
object LiveDataHelper {
    /** Sets [value] unless the LiveData holds it already, so observers hear of changes only. */
    @JvmStatic
    fun <T> update(liveData: MutableLiveData<T>, value: T) {
        if (liveData.value != value) liveData.value = value
    }
}
