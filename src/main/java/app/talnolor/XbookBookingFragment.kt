/*
 * Lists the customer's taxi bookings and shows one booking's details in a child fragment over the
 * list. The view model loads the list when it is created and on each refresh, and it publishes
 * null when the request fails with a network error. The fragment observes that list to fill its
 * adapter and message, and it observes the pick-up time derived from it. Opening a booking enables
 * a back callback. Back then removes the details, shows the list again, disables the callback and
 * reloads.
 */
package app.talnolor

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.utils.extension.getDateString
import de.talnolor.utils.extension.getTimeString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.net.URLEncoder

/** The screen of the customer's bookings; the refresh click (ActionClickListener 9) reloads them. */
typealias BookingScreen = XbookBookingFragment

/**
 * The customer's (config key CUSTOMER_ID) taxi bookings from the booking server, with the next
 * pick-up on top; a booking opens its details ([TaxiBookingDetailsFragment]) over the list.
 */
class XbookBookingFragment : BaseScreenFragment() {
    private val bookings: XbookBookingViewModel by viewModels()
    private var detailsContainer: View? = null
    private var listLayout: View? = null
    /**
     * The callback starts disabled, so back is handled as usual until a booking is opened; its
     * enabled flag is also what hasInternalBackStates reports.
     */
    private val closeDetails = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            childFragmentManager.findFragmentById(R.id.xbook_booking_details_container)?.let {
                // commitNow removes the details at once, before the container is hidden.
                childFragmentManager.beginTransaction().remove(it).commitNow()
            }
            detailsContainer?.visibility = View.GONE
            listLayout?.visibility = View.VISIBLE
            isEnabled = false
            // The list is reloaded on every return from the details.
            bookings.refresh()
        }
    }

    fun getBookingViewModel(): XbookBookingViewModel = bookings

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.haf_screen_xbook_bookings, container, false)
        setTitle(R.string.haf_nav_title_taxi_bookings)
        detailsContainer = view.findViewById(R.id.xbook_booking_details_container)
        listLayout = view.findViewById(R.id.layout_xbook_bookings)
        val nextPickup = view.findViewById<TextView>(R.id.text_xbook_next_pickup)
        bookings.nextPickup.observe(viewLifecycleOwner, SwitchObserver(this, nextPickup, 6))
        view.findViewById<View>(R.id.button_xbook_bookings_refresh).setOnClickListener(ActionClickListener(this, 9))
        val message = view.findViewById<TextView>(R.id.text_xbook_bookings_message)
        val adapter = BookingsAdapter(::openBooking)
        view.findViewById<RecyclerView>(R.id.list_xbook_bookings).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // The message depends on the result: a null list shows the network error, an empty list
        // shows the no-bookings text, and any bookings clear the message.
        bookings.bookings.observe(viewLifecycleOwner) { bookings ->
            adapter.bookings = bookings.orEmpty()
            adapter.notifyDataSetChanged()
            message.text = when {
                bookings == null -> getString(R.string.haf_xbook_error_network)
                bookings.isEmpty() -> getString(R.string.haf_xbook_no_bookings)
                else -> null
            }
        }
        // Tied to the view's lifecycle, so the callback is removed with the view and added again
        // when the next view is created.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, closeDetails)
        return view
    }

    /** Shows the details of [booking] over the list; back returns to the list. */
    fun openBooking(booking: TaxiBooking) {
        val details = TaxiBookingDetailsFragment()
        details.arguments = bundleOf(TaxiBookingArguments.KEY_BOOKING_ID to booking.id)
        // replace swaps any details already shown instead of stacking them; commitNow finishes
        // before the containers are switched.
        childFragmentManager.beginTransaction().replace(R.id.xbook_booking_details_container, details).commitNow()
        listLayout?.visibility = View.GONE
        detailsContainer?.visibility = View.VISIBLE
        closeDetails.isEnabled = true
    }

    override fun hasInternalBackStates(): Boolean = closeDetails.isEnabled

    private class BookingsAdapter(private val open: (TaxiBooking) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var bookings: List<TaxiBooking> = emptyList()

        override fun getItemCount(): Int = bookings.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(0, 16, 0, 16) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val booking = bookings[position]
            val context = holder.itemView.context
            val time = DateTime(booking.pickupTime)
            (holder.itemView as TextView).text = "${booking.start} → ${booking.target}\n" +
                "${time.getDateString(context, relative = true)}, ${time.getTimeString(context)} · ${booking.state}"
            // The click listener is set on every bind because holders are reused for other
            // bookings.
            holder.itemView.setOnClickListener { open(booking) }
        }
    }
}

/** The customer's taxi bookings (null when they could not be loaded), loaded when created and on [refresh]. */
class XbookBookingViewModel(application: Application) : AndroidViewModel(application) {
    private val service = MobilityService(application, MobilityService.TAXI_URL_KEY)
    private val json = Json { ignoreUnknownKeys = true }

    val bookings = MutableLiveData<List<TaxiBooking>?>()

    /** The pick-up time of the next booking that is still to come. */
    val nextPickup: LiveData<Long?> = bookings.map { list -> list?.firstOrNull { it.state == "BOOKED" || it.state == "ON_THE_WAY" }?.pickupTime }

    init {
        // Loading starts as soon as the view model exists, so observers may see no value until the
        // first request ends.
        refresh()
    }

    /**
     * Each call starts its own coroutine; if calls overlap, the one that finishes last sets the
     * list.
     */
    fun refresh() {
        viewModelScope.launch {
            bookings.value = try {
                // A missing CUSTOMER_ID becomes an empty, URL-encoded parameter.
                val customer = URLEncoder.encode(MainConfig.instance.get("CUSTOMER_ID").orEmpty(), "UTF-8")
                // The request and the decoding run on the IO dispatcher; the result is assigned
                // back on viewModelScope's main dispatcher.
                withContext(Dispatchers.IO) {
                    // The response's "bookings" element is decoded as a list of TaxiBooking, and
                    // unknown keys are ignored by the Json setup.
                    json.decodeFromJsonElement(ListSerializer(TaxiBooking.serializer()), service.get("/taxi/bookings?customer=$customer")["bookings"]!!)
                }
            } catch (e: NetworkException) {
                // Only a NetworkException becomes null; other exceptions are not caught here.
                null
            }
        }
    }
}
