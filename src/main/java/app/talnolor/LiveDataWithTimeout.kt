package app.talnolor

import androidx.lifecycle.MutableLiveData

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
