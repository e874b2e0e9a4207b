package de.talnolor.utils

import android.content.Context
import app.talnolor.DateTime
import app.talnolor.JourneyDetails
import de.talnolor.common.R

/** Helpers of station board rows. */
object GeneralStationTableUtils {
    @JvmStatic
    fun getAttributIconHeight(context: Context): Int =
        context.resources.getDimensionPixelSize(R.dimen.haf_stationtable_attribute_iconheight)

    /** Whether the entry's departure (or arrival) falls on [day]; any day counts without one. */
    @JvmStatic
    fun isOnDay(details: JourneyDetails, day: DateTime?, departure: Boolean): Boolean {
        if (day == null) return true
        val time = if (departure) details.stop.departureTime else details.stop.arrivalTime
        return details.dayDate.toDayNumber() + time / 1440 == day.toDayNumber()
    }

    @JvmStatic
    fun getIsNotOnDaySymbol(context: Context): String = context.getString(R.string.haf_stationtable_not_on_day)

    /** The attribute icons of the entry's journey; null as the journeys carry none. */
    @JvmStatic
    fun getAttributes(details: JourneyDetails, context: Context, iconHeight: Int): CharSequence? = null
}
