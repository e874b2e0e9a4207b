package app.talnolor

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar

/**
 * Picks a day for [dateTime] (now when null) and gives the new time to [listener]; days before
 * today plus [dayOffset] and, with [dayLimit] of 0 or more, after today plus dayOffset plus dayLimit
 * cannot be picked. [departure] goes back to the listener as it came.
 */
open class DateDialog(
    protected val context: Context,
    protected val listener: DateTimeListener,
    dateTime: DateTime?,
    protected val departure: Boolean,
) {
    protected val calendar: Calendar = Calendar.getInstance().apply { timeInMillis = (dateTime ?: DateTime()).fields.millis }
    var dayOffset = 0
    var dayLimit = -1
    protected var allowPast = true

    protected val picker by lazy {
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onDatePicked()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    /** Applies the range of days to the picker. */
    fun updateDate() {
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        val first = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, dayOffset) }
        if (!allowPast || dayOffset > 0) picker.datePicker.minDate = first.timeInMillis
        if (dayLimit >= 0) picker.datePicker.maxDate = first.apply { add(Calendar.DAY_OF_MONTH, dayLimit) }.timeInMillis
    }

    open fun show() {
        updateDate()
        picker.show()
    }

    protected open fun onDatePicked() = listener.onDateTimeChanged(DateTime(calendar.timeInMillis), departure)
}

/** A [DateDialog] that may forbid days before today. */
class DateTimeDialog(context: Context, listener: DateTimeListener, dateTime: DateTime?, departure: Boolean) :
    DateDialog(context, listener, dateTime, departure) {
    /** [allowPast]: days before today can be picked; [allowPastTime]: times before now (no time is picked here). */
    fun setAllowPast(allowPast: Boolean, allowPastTime: Boolean) {
        this.allowPast = allowPast
    }
}

/** Picks a day and then a time of day. */
class CombinedDateTimeDialog(context: Context, listener: DateTimeListener, dateTime: DateTime?, departure: Boolean) :
    DateDialog(context, listener, dateTime, departure) {
    override fun onDatePicked() {
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            listener.onDateTimeChanged(DateTime(calendar.timeInMillis), departure)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), de.talnolor.app.MainConfig.instance.is24HourTime()).show()
    }
}

