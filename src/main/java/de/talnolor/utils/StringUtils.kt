package de.talnolor.utils

import android.content.Context
import android.text.format.DateFormat
import app.talnolor.DateTime
import java.util.Date

/** Texts for the UI. */
object StringUtils {
    /** How a duration is written. */
    enum class DurationFormatType { NORMAL }

    /** [minutes] as "1 h 05 min" or "45 min". */
    @JvmStatic
    fun formatDurationPdb(context: Context, minutes: Int, type: DurationFormatType): String =
        if (minutes >= 60) context.getString(de.talnolor.spf.R.string.haf_overview_duration_hours, minutes / 60, minutes % 60)
        else context.getString(de.talnolor.spf.R.string.haf_overview_duration_minutes, minutes)

    /** The date in the device's medium date format. */
    @JvmStatic
    fun getNiceDate(context: Context, dateTime: DateTime): String =
        DateFormat.getMediumDateFormat(context).format(Date(dateTime.fields.millis))

    /** The date in the device's format for [type]; [withWeekday] is not offered by that format. */
    @JvmStatic
    fun getNiceDate(context: Context, dateTime: DateTime, withWeekday: Boolean, type: de.talnolor.utils.extension.DateFormatType): String =
        getNiceDate(context, dateTime)

    /** The time of day in the device's 12- or 24-hour format. */
    @JvmStatic
    fun getNiceTime(context: Context, dateTime: DateTime): String =
        DateFormat.getTimeFormat(context).format(Date(dateTime.fields.millis))

    /** The platform in the text [resId] ("Platform %s"); null without a platform. */
    @JvmStatic
    fun formatPlatform(context: Context, platform: String?, resId: Int): String? =
        platform?.takeIf { it.isNotEmpty() }?.let { context.getString(resId, it) }
}
