package de.talnolor.app.dataflow

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

/**
 * Activity-wide holder of view-model stores by scope key: screens that use one key share their
 * view models. A screen of the navigation is destroyed while another covers it and shows again
 * when it is back on top, so a store lasts as long as the activity, whatever [owner] asked for it.
 */
class ScopedViewModelHost : ViewModel() {
    private val stores = HashMap<String, ViewModelStore>()

    fun getViewModelStore(@Suppress("UNUSED_PARAMETER") owner: LifecycleOwner, scopeKey: String): ViewModelStore =
        stores.getOrPut(scopeKey) { ViewModelStore() }

    override fun onCleared() {
        stores.values.forEach { it.clear() }
        stores.clear()
    }
}
