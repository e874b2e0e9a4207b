/*
 * Drives the end-ride screen for one ride. Creating the model loads the ride, and endRide posts
 * the selected return place. Both go through call, which marks a request in progress, runs it on
 * the IO dispatcher and hands the ride answer to show. show derives active, the place list and the
 * text from that answer. buttonEnabled combines active, inProgress and selectedPlace.
 */
package app.talnolor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Ending the e-mobility ride [rideId] at a return place: loads the ride and its return places from
 * the e-mobility server (config key [MobilityService.EMOBIL_URL_KEY]); [endRide] ends it at the
 * [selectedPlace].
 */
class EndRideViewModel(application: Application, private val rideId: String) : AndroidViewModel(application) {
    private val service = MobilityService(application, MobilityService.EMOBIL_URL_KEY)
    private val inProgress = MutableLiveData(false)
    /**
     * True while the last ride answer had no returnPlaceId.
     */
    private val active = MutableLiveData(false)

    /** The ride's return places: their names and ids. */
    val returnPlaces = MutableLiveData<List<LabeledValue<String, String>>>()
    val selectedPlace = MutableLiveData<String?>()
    val text = MutableLiveData<String?>()
    /**
     * ErrorObserver case 20 shows this in a dialog, then sets it back to null.
     */
    val error = MutableLiveData<String?>()
    val buttonEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // With active true, no request running and place "P1" selected, this gives true. While
        // endRide's call runs, inProgress is true, so the button is off until the answer comes.
        val update = { _: Any? -> value = active.value == true && inProgress.value != true && selectedPlace.value != null }
        listOf(active, inProgress, selectedPlace).forEach { addSource(it, update) }
    }

    init {
        call { service.get("/emobil/rides/$rideId") }
    }

    fun endRide() {
        val params: OperationParametersBase = ReturnPlaceOperationParameters(selectedPlace.value)
        // The answer goes through show like the first load, so an ended ride clears the places and
        // disables the button.
        call { service.post("/emobil/rides/$rideId/end", Json.encodeToString(OperationParametersBase.serializer(), params)) }
    }

    private fun call(request: () -> JsonObject) {
        // Set before the coroutine starts, so the button turns off at once.
        inProgress.value = true
        viewModelScope.launch {
            try {
                show(withContext(Dispatchers.IO) { request() })
            } catch (e: NetworkException) {
                // Codes 400 and 409 mean the server refused to end the ride. Any other code gives
                // the generic network error.
                error.value = getApplication<Application>().getString(
                    if (e.code == 400 || e.code == 409) R.string.haf_xbook_emobil_end_ride_refused else R.string.haf_xbook_error_network)
            } catch (e: IllegalArgumentException) {
                error.value = getApplication<Application>().getString(R.string.haf_xbook_error_network)
            }
            // Reached after success or after either caught failure, so the button can be enabled
            // again.
            inProgress.value = false
        }
    }

    private fun show(ride: JsonObject) {
        val places = ride["returnPlaces"]!!.jsonArray.map {
            LabeledValue(it.jsonObject["name"]!!.jsonPrimitive.content, it.jsonObject["id"]!!.jsonPrimitive.content)
        }
        val vehicle = ride["vehicle"]!!.jsonPrimitive.content
        // A present returnPlaceId marks the ride as ended at that place.
        val endedAt = ride["returnPlaceId"]?.jsonPrimitive?.content
        active.value = endedAt == null
        returnPlaces.value = if (endedAt == null) places else emptyList()
        text.value = if (endedAt == null) {
            getApplication<Application>().getString(de.talnolor.spf.R.string.haf_xbook_emobil_car_end_ride_dialog_text, vehicle)
        } else {
            // Names the place whose id equals returnPlaceId, e.g. "7" with places [("Depot", "7")]
            // gives "Depot".
            getApplication<Application>().getString(R.string.haf_xbook_emobil_ride_ended, vehicle, places.first { it.value == endedAt }.label)
        }
    }

    /** Makes the view model of the ride [rideId]. */
    class Factory(private val application: Application, private val rideId: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EndRideViewModel(application, rideId) as T
    }

    companion object {
        /** The fragment argument with the ride's id. */
        const val ARG_RIDE_ID = "EndRideViewModel.rideId"
    }
}
