/*
 * Maps one booking LiveData to the details screen's texts; each text follows that source and is
 * null while the booking is null, except hasMessage, which is then false.
 */
package app.talnolor

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import de.talnolor.utils.StringUtils

/** The texts that the details screen shows of a [booking]. */
class TaxiBookingViewState(context: Context, booking: LiveData<TaxiBooking?>) {
    /**
     * Shows the pick-up time, in epoch milliseconds, as the nice date, a comma, then the nice
     * time.
     */
    val bookingDate: LiveData<String?> = booking.map { b ->
        b?.let { DateTime(it.pickupTime).let { t -> StringUtils.getNiceDate(context, t) + ", " + StringUtils.getNiceTime(context, t) } }
    }
    val hqAddress: LiveData<String?> = booking.map { it?.hqAddress }
    val start: LiveData<String?> = booking.map { it?.start }
    val target: LiveData<String?> = booking.map { it?.target }
    val options: LiveData<String?> = booking.map { it?.options }
    val message: LiveData<String?> = booking.map { it?.message }
    val hasMessage: LiveData<Boolean> = message.map { !it.isNullOrEmpty() }
}
