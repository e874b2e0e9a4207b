package app.talnolor

import kotlinx.serialization.Serializable

/** A taxi booking as the booking server has it: its pick-up time is [pickupTime] (epoch milliseconds). */
@Serializable
data class TaxiBooking(
    val id: String,
    val number: String = "",
    val customerUid: String? = null,
    val state: String,
    val pickupTime: Long,
    val hqAddress: String? = null,
    val start: String,
    val target: String,
    val options: String = "",
    val message: String? = null,
    val cancelable: Boolean = false,
)

/** The state of a booking (BOOKED, ON_THE_WAY, PICKED_UP, CANCELLED). */
data class BookingStatus(val state: String)

/** What a booking screen is opened for: the booking with id [bookingId] (argument [KEY_BOOKING_ID]). */
class TaxiBookingArguments(val bookingId: String) {
    companion object {
        const val KEY_BOOKING_ID = "TaxiBookingArguments.bookingId"
    }
}

/** A view model of a booking screen that needs the application and the screen's [arguments]. */
open class ApplicationServiceViewModel(application: android.app.Application, val arguments: TaxiBookingArguments) :
    androidx.lifecycle.AndroidViewModel(application)
