package app.talnolor

/** A point in time; a new one is now. Its [fields] hold the time in milliseconds since the epoch. */
class DateTime(millis: Long = System.currentTimeMillis()) {
    /** The time's value, settable in place. */
    class Fields(var millis: Long)

    val fields = Fields(millis)
}
