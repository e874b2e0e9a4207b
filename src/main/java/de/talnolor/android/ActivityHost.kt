package de.talnolor.android

/** Receives the results of activities it started (e.g. permissions by name and whether granted). */
class ActivityHost {
    val resultListeners = ArrayList<(Map<*, *>) -> Unit>()

    companion object {
        @JvmStatic
        fun handleResult(host: ActivityHost, result: Map<*, *>) {
            host.resultListeners.toList().forEach { it(result) }
        }
    }
}
