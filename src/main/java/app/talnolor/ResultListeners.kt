/*
 * Calls each registered listener in list order with the same event.
 */
package app.talnolor

/** Hands events to its listeners. */
class ResultListeners {
    val listeners = ArrayList<(Any?) -> Unit>()

    fun dispatch(event: Any?) {
        listeners.forEach { it(event) }
    }

    fun dispatchResult(result: SearchResult?) = dispatch(result)
}
