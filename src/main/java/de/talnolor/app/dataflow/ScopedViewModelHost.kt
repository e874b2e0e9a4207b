package de.talnolor.app.dataflow

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

/**
 * Activity-wide holder of view-model stores by scope key: screens that use one key share their
 * view models. A store is cleared when the owner that asked for it is destroyed for good.
 */
class ScopedViewModelHost : ViewModel() {
    private val stores = HashMap<String, ViewModelStore>()

    fun getViewModelStore(owner: LifecycleOwner, scopeKey: String): ViewModelStore =
        stores.getOrPut(scopeKey) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                val recreated = (owner as? Fragment)?.activity?.isChangingConfigurations == true
                if (event == Lifecycle.Event.ON_DESTROY && !recreated) stores.remove(scopeKey)?.clear()
            })
            ViewModelStore()
        }

    override fun onCleared() {
        stores.values.forEach { it.clear() }
        stores.clear()
    }
}
