package de.talnolor.utils.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** LiveData over shared preferences. */
object SharedPreferenceLiveData {
    /** The boolean [key] ([default] when unset); a value set on it is stored under the key. */
    fun getBooleanLiveData(prefs: SharedPreferences, key: String, default: Boolean): MutableLiveData<Boolean> =
        object : MutableLiveData<Boolean>(prefs.getBoolean(key, default)) {
            override fun setValue(value: Boolean) {
                prefs.edit().putBoolean(key, value).apply()
                super.setValue(value)
            }
        }
}

/** A LiveData of [combine] over the latest values of [a] and [b], computed whenever either changes. */
fun <A, B, R> multiMapLiveData(a: LiveData<A>, b: LiveData<B>, combine: (A?, B?) -> R): LiveData<R> =
    MediatorLiveData<R>().apply {
        addSource(a) { value = combine(it, b.value) }
        addSource(b) { value = combine(a.value, it) }
    }
