package de.talnolor.app.dataflow

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Hands results between screens by request key. A result reaches the listener of its key at once
 * while the listener's owner is started; otherwise it is kept (the last one per key) until the owner
 * starts. A listener is dropped when its owner is destroyed.
 */
object FragmentResultManager {
    @JvmStatic
    val instance: FragmentResultManager
        get() = this

    private class Registration(val owner: LifecycleOwner, val listener: FragmentResultListener)

    private val listeners = HashMap<String, Registration>()
    private val pending = HashMap<String, Bundle>()

    fun setResultListener(key: String, owner: LifecycleOwner, listener: FragmentResultListener) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val registration = Registration(owner, listener)
        listeners[key] = registration
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    pending.remove(key)?.let { listener.onFragmentResult(key, it) }
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                    if (listeners[key] === registration) listeners.remove(key)
                }
            }
        })
    }

    fun setResult(key: String, result: Bundle) {
        val registration = listeners[key]
        if (registration != null && registration.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            registration.listener.onFragmentResult(key, result)
        } else {
            pending[key] = result
        }
    }
}
