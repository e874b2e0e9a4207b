package de.talnolor.data.request

/** A running task that can be canceled. */
fun interface CancelableTask {
    fun cancel()
}
