package de.talnolor.tariff.xbook.ui

import androidx.annotation.StringRes

/** The entry of a booking, which can tell why the booking is not possible. */
interface BookingEntryView {
    fun setError(@StringRes message: Int)
}
