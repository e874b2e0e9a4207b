package de.talnolor.utils

import de.talnolor.tracking.Webbug

/** Tracks the push and news events of the app. */
object TrackingUtils {
    /** [event] 1 is a push alert switched on, 2 switched off; [state] is its subscription state. */
    @JvmStatic
    fun trackPushEvent(event: Int, state: Int?) =
        Webbug.trackEvent("push", Webbug.Param("event", event.toString()), Webbug.Param("state", state?.toString()))

    @JvmStatic
    fun trackNewsEvent(event: Int) = Webbug.trackEvent("news", Webbug.Param("event", event.toString()))
}
