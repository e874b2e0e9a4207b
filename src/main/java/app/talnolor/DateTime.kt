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

    /** A copy of [base], or now without one; [precision] is the unit its callers compare in (see [isBefore]). */
    constructor(base: DateTime?, @Suppress("UNUSED_PARAMETER") precision: Int) : this(base?.fields?.millis ?: System.currentTimeMillis())

    /** The time in milliseconds since the epoch. */
    val time: Long get() = fields.millis

    fun addMinutes(minutes: Int) {
        fields.millis += minutes * 60_000L
    }

    /** The start of this time's day plus [minutes] (minutes after midnight; may pass a day). */
    fun withTime(minutes: Int): DateTime = DateTime(toDayNumber(), minutes / 60 * 100 + minutes % 60)

    /** Compares this time with [millis] to the minute, or to the millisecond with [exact]: negative, 0 or positive. */
    fun compare(millis: Long, exact: Boolean): Int =
        if (exact) fields.millis.compareTo(millis) else (fields.millis / 60_000).compareTo(millis / 60_000)

    /** Sets a [java.util.Calendar] field (in the device's zone) to [value]. */
    fun set(field: Int, value: Int) {
        fields.millis = java.util.Calendar.getInstance().apply { timeInMillis = fields.millis; set(field, value) }.timeInMillis
    }

    companion object {
        /** Whether [a] is before [b]: to the minute for [precision] 2, else to the millisecond; [orSame] counts equal times. */
        @JvmStatic
        fun isBefore(a: DateTime, b: DateTime, orSame: Boolean, precision: Int): Boolean {
            val c = a.compare(b.time, precision != 2)
            return c < 0 || orSame && c == 0
        }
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
