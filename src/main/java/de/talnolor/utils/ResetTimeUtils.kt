package de.talnolor.utils

import app.talnolor.DateTime

/** The time of a request after its inputs changed. */
object ResetTimeUtils {
    /** A time in the past is reset to now; a later one stays. */
    @JvmStatic
    fun newResetTime(time: DateTime?): DateTime =
        if (time == null || time.fields.millis < System.currentTimeMillis()) DateTime() else time
}
