/*
 * Suspends until a lifecycle is in exactly one state, using a one-shot observer, then runs the
 * block.
 */
package app.talnolor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Waits until [lifecycle] is in [state] (DESTROYED included, which lifecycle's own helpers refuse)
 * and then runs [block].
 */
suspend fun runInLifecycleState(lifecycle: Lifecycle, state: Lifecycle.State, block: () -> Unit) {
    // Exact match, not isAtLeast: waiting for STARTED while RESUMED suspends until a pause drops
    // the lifecycle back to STARTED.
    if (lifecycle.currentState != state) {
        suspendCancellableCoroutine<Unit> { continuation ->
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                    if (source.lifecycle.currentState == state) {
                        // Removed before resuming, so later events cannot resume the continuation
                        // a second time.
                        lifecycle.removeObserver(this)
                        continuation.resume(Unit)
                    }
                }
            })
        }
    }
    block()
}
