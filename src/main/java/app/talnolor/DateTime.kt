package app.talnolor

/** A point in time; a new one is now. Its [fields] hold the time in milliseconds since the epoch. */
class DateTime(millis: Long = System.currentTimeMillis()) {
    /** The time's value, settable in place. */
    class Fields(var millis: Long)

    val fields = Fields(millis)

    /** The day of this time in the device's zone, as days since 1970-01-01. */
    fun toDayNumber(): Int = java.time.Instant.ofEpochMilli(fields.millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay().toInt()
}

/** Told a picked date and time, and whether it is the departure (true) or the arrival. */
fun interface DateTimeListener {
    fun onDateTimeChanged(date: DateTime?, departure: Boolean)
}

/** Told that a view needs a refresh of [Scope]. */
fun interface RefreshListener {
    enum class Scope { ANY }

    fun onRefresh(scope: Scope)
}

/** A picked date and time. */
class DateTimeSelection(val date: DateTime?, val departure: Boolean)
