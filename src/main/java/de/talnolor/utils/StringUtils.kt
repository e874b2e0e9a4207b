package de.talnolor.utils

import android.content.Context
import android.text.format.DateFormat
import app.talnolor.DateTime
import java.util.Date

/** Texts for the UI. */
object StringUtils {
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
}
