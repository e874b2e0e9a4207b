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

    /** The date in the device's locale: numeric ([type] SHORT), with the month's short or ([type] DESCRIPTION) full name. */
    @JvmStatic
    fun getNiceDate(context: Context, dateTime: DateTime, withWeekday: Boolean, withYear: Boolean, type: de.talnolor.utils.extension.DateFormatType): String {
        val month = when (type) {
            de.talnolor.utils.extension.DateFormatType.SHORT -> "dM"
            de.talnolor.utils.extension.DateFormatType.NORMAL -> "dMMM"
            de.talnolor.utils.extension.DateFormatType.DESCRIPTION -> "dMMMM"
        }
        val skeleton = (if (withWeekday) "EEE" else "") + month + (if (withYear) "yyyy" else "")
        val locale = context.resources.configuration.locales[0]
        return java.text.SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale).format(Date(dateTime.fields.millis))
    }

    /** The time of day in the device's 12- or 24-hour format. */
    @JvmStatic
    fun getNiceTime(context: Context, dateTime: DateTime): String =
        DateFormat.getTimeFormat(context).format(Date(dateTime.fields.millis))

    /** The platform in the text [resId] ("Platform %s"); null without a platform. */
    @JvmStatic
    fun formatPlatform(context: Context, platform: String?, resId: Int): String? =
        platform?.takeIf { it.isNotEmpty() }?.let { context.getString(resId, it) }

    /** A duration of [minutes]: "25 min", or "1:05 h" from an hour on. */
    @JvmStatic
    fun formatDurationPdb(context: Context, minutes: Int): String =
        if (minutes < 60) context.getString(de.talnolor.spf.R.string.haf_duration_minutes, minutes)
        else context.getString(de.talnolor.spf.R.string.haf_duration_hours, minutes / 60, String.format("%02d", minutes % 60))

    /** A distance of [metres]: "850 m", or "1.2 km" from a kilometre on. */
    @JvmStatic
    fun getFormattedDistance(context: Context, metres: Int): String =
        if (metres < 1000) context.getString(de.talnolor.spf.R.string.haf_distance_m, metres)
        else context.getString(de.talnolor.spf.R.string.haf_distance_km, String.format("%.1f", metres / 1000.0))

    /** The hint that the shown data is offline data, as of [referenceTime] where known. */
    @JvmStatic
    fun getOfflineHintText(context: Context?, referenceTime: DateTime?): String =
        if (context == null) "" else if (referenceTime == null) context.getString(de.talnolor.spf.R.string.haf_offline_hint)
        else context.getString(de.talnolor.spf.R.string.haf_offline_hint_time, getNiceDate(context, referenceTime) + ", " + getNiceTime(context, referenceTime))
}
