package app.talnolor

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.utils.StringUtils
import de.talnolor.utils.livedata.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The details of one taxi booking, loaded from the booking server (config key
 * [MobilityService.TAXI_URL_KEY]) when created; [reload] and [update] load it again, [cancelBooking]
 * cancels it.
 */
class TaxiDetailViewModel(application: Application, arguments: TaxiBookingArguments) :
    ApplicationServiceViewModel(application, arguments) {

    private val service = MobilityService(application, MobilityService.TAXI_URL_KEY)
    private val json = Json { ignoreUnknownKeys = true }
    private val failed = MutableLiveData(false)

    val booking = MutableLiveData<TaxiBooking?>()
    val customerUid: LiveData<String?> = booking.map { it?.customerUid }
    val bookingNumber: LiveData<String> = booking.map { it?.number.orEmpty() }
    val cancelable: LiveData<Boolean> = booking.map { it?.cancelable == true }

    /** When the booking was last loaded, under the header that a swipe reloads. */
    val swipeText = MutableLiveData<String?>()

    /** Told while a link to the booking is being made; no link is made on this screen. */
    val linkEvent = MutableLiveData<Event<Boolean>>()
    val refreshing = MutableLiveData(false)
    val showError: LiveData<Boolean> = failed
    val showDetails: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = { _: Any? -> value = booking.value != null && failed.value != true }
        addSource(booking, update)
        addSource(failed, update)
    }
    val cancelInProgress = MutableLiveData(false)
    val cancelVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = { _: Any? -> value = cancelable.value == true && cancelInProgress.value != true }
        addSource(cancelable, update)
        addSource(cancelInProgress, update)
    }

    /** A message (string resource) for the user. */
    val errorMessage = MutableLiveData<Int>()

    /** The booked ride from start to target, with their places as the HCI server names them; null while unknown. */
    val ride = MutableLiveData<Connection?>()

    /** Told whether a cancel went through. */
    val cancelEvent = MutableLiveData<Event<Boolean>>()
    var loadJob: Job? = null

    init {
        reload()
    }

    /** Loads the booking again, showing the refresh indicator. */
    fun reload() = load(true)

    /** Loads the booking again in the background. */
    fun update() = load(false)

    private fun load(showRefreshing: Boolean) {
        loadJob?.cancel()
        if (showRefreshing) refreshing.value = true
        loadJob = viewModelScope.launch {
            try {
                val loaded = withContext(Dispatchers.IO) {
                    json.decodeFromJsonElement(TaxiBooking.serializer(), service.get("/taxi/bookings/" + arguments.bookingId))
                }
                booking.value = loaded
                failed.value = false
                if (ride.value == null) findRide(loaded)
                swipeText.value = getApplication<Application>().getString(R.string.haf_xbook_booking_updated,
                    StringUtils.getNiceTime(getApplication(), DateTime()))
            } catch (e: NetworkException) {
                failed.value = true
            } catch (e: IllegalArgumentException) {
                failed.value = true
            } finally {
                refreshing.value = false
            }
        }
    }

    private fun findRide(booking: TaxiBooking) = viewModelScope.launch {
        ride.value = runCatching {
            withContext(Dispatchers.IO) {
                val (start, target) = listOf(booking.start, booking.target).map { name ->
                    HciLocationProvider().fetchLocations(getApplication<Application>(), LocationQuery().apply { location = Location(name, 0, 0); maxResults = 1 }).first()
                }
                Connection(listOf(Section(Stop(start, -1, -1), Stop(target, -1, -1))))
            }
        }.getOrNull()
    }

    fun cancelBooking() {
        cancelInProgress.value = true
        viewModelScope.launch {
            val cancelled = try {
                withContext(Dispatchers.IO) { service.post("/taxi/bookings/" + arguments.bookingId + "/cancel", "{}") }
                true
            } catch (e: NetworkException) {
                errorMessage.value = if (e.code == 409) R.string.haf_xbook_cancel_not_possible else R.string.haf_xbook_error_network
                false
            } catch (e: IllegalArgumentException) {
                errorMessage.value = R.string.haf_xbook_error_network
                false
            }
            cancelInProgress.value = false
            cancelEvent.value = Event(cancelled)
        }
    }
}
