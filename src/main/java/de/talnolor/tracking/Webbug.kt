package de.talnolor.tracking

/** Usage tracking: the events tracked in this run, in order. */
object Webbug {
    val events = ArrayList<String>()

    @JvmStatic
    fun trackEvent(name: String) {
        events.add(name)
    }
}
