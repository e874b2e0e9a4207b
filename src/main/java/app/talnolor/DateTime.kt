package app.talnolor

/** A point in time; a new one is now. Its [fields] hold the time in milliseconds since the epoch. */
class DateTime(millis: Long = System.currentTimeMillis()) {
    /** The time's value, settable in place. */
    class Fields(var millis: Long)

    val fields = Fields(millis)

    /** The day of this time in the device's zone, as days since 1970-01-01. */
    fun toDayNumber(): Int = java.time.Instant.ofEpochMilli(fields.millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay().toInt()

    /** The start of the day [dayNumber] (see [toDayNumber]) plus [time] as hours * 100 + minutes (hours may pass 23; -1: none). */
    constructor(dayNumber: Int, time: Int) : this(
        java.time.LocalDate.ofEpochDay(dayNumber.toLong()).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() +
            if (time < 0) 0L else (time / 100 * 60L + time % 100) * 60_000L
    )

    /** Sets a [java.util.Calendar] field (in the device's zone) to [value]. */
    fun set(field: Int, value: Int) {
        fields.millis = java.util.Calendar.getInstance().apply { timeInMillis = fields.millis; set(field, value) }.timeInMillis
    }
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
