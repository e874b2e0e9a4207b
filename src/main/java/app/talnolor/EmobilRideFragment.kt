/*
 * Shows the user's active e-mobility ride and lets them end it. RideViewModel asks the e-mobility
 * server for its rides and publishes the first one as a booking and a vehicle type. The fragment
 * enables its end button once a booking arrives, and opens EmobilEndRideFragment with that ride's
 * id.
 */
package app.talnolor

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** An e-mobility ride: its id and vehicle. */
class RideBooking(val id: String, val vehicle: String) {
    fun displayName(): String = vehicle
}

/** The user's active e-mobility ride, as the e-mobility server (config XBOOK_EMOBIL_URL) tells it. */
class RideViewModel(application: Application) : AndroidViewModel(application) {
    val booking = MutableLiveData<RideBooking?>()
    val vehicleType = MutableLiveData<VehicleType?>()

    /**
     * Only the first ride in the list counts. A failed request or an answer without "rides" leaves
     * rides null, so both values become null and the end button stays disabled.
     */
    fun load() {
        viewModelScope.launch {
            val rides = try {
                withContext(Dispatchers.IO) { MobilityService(getApplication(), MobilityService.EMOBIL_URL_KEY).get("/emobil/rides") }["rides"]!!.jsonArray
            } catch (e: Exception) {
                null
            }
            val ride = rides?.firstOrNull()?.jsonObject
            booking.value = ride?.let { RideBooking(it["id"]!!.jsonPrimitive.content, it["vehicle"]!!.jsonPrimitive.content) }
            // Any vehicleType other than "PEDELEC" counts as a car, so "BIKE" gives TYPE_CAR. A
            // ride without the field gives null.
            vehicleType.value = ride?.get("vehicleType")?.jsonPrimitive?.content?.let { if (it == "PEDELEC") VehicleType.TYPE_PEDELEC else VehicleType.TYPE_CAR }
        }
    }
}

/** The active e-mobility ride: its vehicle, how to end it, and the button that ends it at a return place. */
class EmobilRideFragment : BaseScreenFragment() {
    /**
     * Handed to the end-ride screen as its textRes. It is the car text unless a caller sets
     * another before the tap.
     */
    @StringRes
    var endRideDialogText = de.talnolor.spf.R.string.haf_xbook_emobil_car_end_ride_dialog_text

    init {
        setTitle(de.talnolor.spf.R.string.haf_xbook_emobil_ride_title)
    }

    /**
     * Scoped to this fragment, so every call returns the same model and the observers and
     * openEndRide share one booking.
     */
    fun rideViewModel(): RideViewModel = ViewModelProvider(this)[RideViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext()).apply { id = de.talnolor.spf.R.id.text_emobil_ride; setText(de.talnolor.spf.R.string.haf_xbook_emobil_ride_none) }
        val button = Button(requireContext()).apply {
            id = de.talnolor.spf.R.id.button_emobil_ride_end
            setText(de.talnolor.spf.R.string.haf_xbook_emobil_end_ride)
            // Disabled so the button can't be tapped before load has delivered a ride.
            isEnabled = false
            setOnClickListener { openEndRide() }
        }
        rideViewModel().booking.observe(viewLifecycleOwner) { button.isEnabled = it != null }
        rideViewModel().vehicleType.observe(viewLifecycleOwner, LiveDataObserver(this, text, 4))
        // Runs on every view creation, so a rebuilt view asks for the ride again.
        rideViewModel().load()
        return LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; addView(text); addView(button) }
    }

    private fun openEndRide() {
        val ride = rideViewModel().booking.value ?: return
        EmobilEndRideFragment().apply {
            // FactoryProducer case 2 reads this argument to build the end-ride view model and
            // throws "no ride" without it.
            arguments = bundleOf(EndRideViewModel.ARG_RIDE_ID to ride.id)
            textRes = endRideDialogText
        }.show(childFragmentManager, "endRide")
    }
}
