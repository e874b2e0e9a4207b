package app.talnolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

/** The first-commit names of lifecycle's MutableLiveData, Transformations and core's Function. */
typealias MutableStringLiveData<T> = MutableLiveData<T>
typealias LiveDataTransforms = Transformations
typealias Transformation<I, O> = androidx.arch.core.util.Function<I, O>

/**
 * A LiveData that [start] fills once it is first observed; null is posted when nothing came within
 * [timeoutMillis].
 */
fun <T> liveDataWithTimeout(timeoutMillis: Long = 10_000, start: (MutableLiveData<T?>) -> Unit): androidx.lifecycle.LiveData<T?> =
    object : MutableLiveData<T?>() {
        private var started = false

        override fun onActive() {
            if (started) return
            started = true
            start(this)
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ if (value == null) postValue(null) }, timeoutMillis)
        }
    }
