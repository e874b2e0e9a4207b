package de.talnolor.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/** Hands the result of [deferred] to [callback] on the main thread, unless [owner] is destroyed first. */
fun <T> awaitDeferred(deferred: Deferred<T>, callback: (T) -> Unit, owner: LifecycleOwner) {
    owner.lifecycleScope.launch { callback(deferred.await()) }
}
