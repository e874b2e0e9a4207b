package de.talnolor.utils

import java.util.concurrent.Executors

/** Runs work off the main thread. */
object ConcurrencyUtils {
    private val background = Executors.newCachedThreadPool()

    @JvmStatic
    fun runOnBackgroundThread(runnable: Runnable) = background.execute(runnable)
}
