package app.talnolor

import androidx.lifecycle.MutableLiveData

/** The first commit's name for androidx's MutableLiveData (generic despite its name). */
typealias MutableStringLiveData<T> = MutableLiveData<T>
