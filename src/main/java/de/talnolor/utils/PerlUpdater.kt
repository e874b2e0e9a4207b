package de.talnolor.utils

import android.os.Handler
import android.os.Looper

/** Updates a progress indicator (a "string of pearls") on every [update], on [handler]'s thread. */
class PerlUpdater(private val onUpdate: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())

    fun update() = onUpdate()
}
