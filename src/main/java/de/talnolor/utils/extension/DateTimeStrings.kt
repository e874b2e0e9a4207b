package de.talnolor.utils.extension

import android.content.Context
import app.talnolor.DateTime
import de.talnolor.spf.R
import de.talnolor.utils.StringUtils

/** The date for the screen; [relative] writes today and tomorrow as words. */
fun DateTime.getDateString(context: Context, relative: Boolean = false): String {
    val days = toDayNumber() - DateTime().toDayNumber()
    return when {
        relative && days == 0 -> context.getString(R.string.haf_today)
        relative && days == 1 -> context.getString(R.string.haf_tomorrow)
        else -> StringUtils.getNiceDate(context, this)
    }
}

/** The time of day in the device's 12- or 24-hour format. */
fun DateTime.getTimeString(context: Context): String = StringUtils.getNiceTime(context, this)
