/*
 * Shows the details of one taxi booking and keeps them in step with TaxiDetailViewModel.
 * onCreateContentView inflates the layout, looks up its views and binds each one to the view
 * model's LiveData or to a TaxiBookingViewState built from the booking. Most detail views are
 * shown only when showDetails is combined with a check that their own value is non-empty. Swipe,
 * error retry and the refresh menu action lead to viewModel.reload(). A cancel click goes to
 * cancelBooking, and its result event triggers update() once the view exists. onPause stops any
 * pending load job.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.map
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.talnolor.android.R
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.tariff.xbook.ui.TaxiDetailBookingEntryView
import de.talnolor.utils.livedata.BindingUtils
import de.talnolor.utils.livedata.BitOperationLiveData
import de.talnolor.utils.livedata.and
import de.talnolor.utils.livedata.observeEvent
import de.talnolor.spf.R as SpfR

class TaxiBookingDetailsFragment : BaseFragment() {

    companion object {
        const val STATE_NONE = 0
    }

    @JvmField
    var binding: BookingStatus? = null

    /**
     * Set to the inflated root at the end of onCreateContentView; refreshIfReady reads it as the
     * sign that the content view has been built.
     */
    @JvmField
    var bookingView: View? = null

    /**
     * Lazily created and scoped to this fragment; the factory calls requireActivity(), so the
     * first access must happen while the fragment is attached.
     */
    val viewModel: TaxiDetailViewModel by viewModels {
        ServiceViewModelFactory(requireActivity().application, viewModelArguments())
    }

    init {
        hasMenu = true
        // The lambda reads viewModel only when the action fires, so constructing the fragment does
        // not trigger the lazy delegate before an activity exists.
        addMenuAction(RefreshMenuAction(15) { viewModel.reload() }.setShowAsActionIfRoom(false))
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.haf_screen_taxi_booking_details, container, false)
        setupViews()

        val bookingDetailsGroup = view.findViewById<Group>(R.id.group_booking_details)
        // These ids come from the SpfR resource package rather than the app's own R.
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(SpfR.id.swipe_refresh_booking_details)
        val bookingEntryHeader = view.findViewById<TaxiDetailBookingEntryView>(R.id.booking_entry_header)
        val buttonCancel = view.findViewById<Button>(SpfR.id.button_xbook_cancel_booking)
        val progressBarCancelBooking = view.findViewById<View>(R.id.progress_xbook_cancel_booking)
        val textCustomerUid = view.findViewById<TextView>(R.id.text_customer_uid)
        val textBookingHqAddress = view.findViewById<TextView>(SpfR.id.text_xbook_booking_hq_address)
        val textBookingNumber = view.findViewById<TextView>(SpfR.id.text_xbook_booking_number)
        val textBookingDate = view.findViewById<TextView>(R.id.text_booking_date)
        val textStart = view.findViewById<TextView>(SpfR.id.text_start)
        val textTarget = view.findViewById<TextView>(SpfR.id.text_target)
        val textBookingOptions = view.findViewById<TextView>(SpfR.id.text_xbook_booking_options)
        val headerBookingMessage = view.findViewById<TextView>(SpfR.id.text_xbook_booking_message_header)
        val textBookingMessage = view.findViewById<TextView>(SpfR.id.text_xbook_booking_message)
        val groupError = view.findViewById<Group>(R.id.group_error)
        val buttonErrorRetry = view.findViewById<Button>(R.id.button_error_retry)
        // Views used without a safe call here and below (swipe layout, header, retry and cancel
        // buttons) must be present in the layout, or the calls on them throw.
        setupSupportButton(view.findViewById(SpfR.id.button_msp_support))

        viewModel.booking.observe(viewLifecycleOwner) {
            bookingEntryHeader.data = it
        }

        viewModel.customerUid.observe(viewLifecycleOwner) {
            // The header is hidden when the customer uid is null or empty, for example after a
            // load that returned no uid.
            bookingEntryHeader.isVisible = !it.isNullOrEmpty()
        }

        viewModel.cancelable.observe(viewLifecycleOwner) {
            bookingEntryHeader.setCancelable(it)
        }

        viewModel.swipeText.observe(viewLifecycleOwner) {
            bookingEntryHeader.setSwipeText(it)
        }

        viewModel.linkEvent.observeEvent(viewLifecycleOwner) {
            bookingEntryHeader.setGeneratingLink(it)
        }

        viewModel.refreshing.observe(viewLifecycleOwner) {
            swipeRefreshLayout.isRefreshing = it
        }

        // The ?.let skips binding when a view is absent from this layout, so optional views can be
        // left out without crashing.
        groupError?.let { BindingUtils.bindVisibleOrGone(it, this, viewModel.showError) }
        bookingDetailsGroup?.let { BindingUtils.bindVisibleOrGone(it, this, viewModel.showDetails) }

        // customer uid visibility
        val customerUidVisible = viewModel.showDetails.and(
                viewModel.customerUid.map { !it.isNullOrEmpty() }
        )
        // The uid text depends on two sources, showDetails and a non-empty uid, joined with and.
        textCustomerUid?.let { BindingUtils.bindVisibleOrGone(it, this, customerUidVisible) }

        // cancel progress visibility
        progressBarCancelBooking?.let { BindingUtils.bindVisibleOrGone(it, this, viewModel.cancelInProgress) }

        // cancel button visibility
        buttonCancel?.let { BindingUtils.bindVisibleOrGone(it, this, viewModel.cancelVisible) }

        // booking details and sub content
        val bookingDetails = TaxiBookingViewState(requireContext(), viewModel.booking)

        // Each emitted string resource id opens a new dialog.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            showMessageDialog(it)
        }

        bookingDetails.bookingDate.observe(viewLifecycleOwner) { value ->
            bookingEntryHeader.setDate(value)
        }

        // booking date
        val bookingDateVisible = viewModel.showDetails.and(
                bookingDetails.bookingDate.map { !it.isNullOrEmpty() }
        )
        textBookingDate?.let { BindingUtils.bindVisibleOrGone(it, this, bookingDateVisible) }

        // booking hq
        val bookingHqVisible = viewModel.showDetails.and(
                bookingDetails.hqAddress.map { !it.isNullOrEmpty() }
        )
        textBookingHqAddress?.let { BindingUtils.bindVisibleOrGone(it, this, bookingHqVisible) }

        // booking number
        val bookingNumberVisible = viewModel.showDetails.and(
                viewModel.bookingNumber.map { it.isNotEmpty() }
        )
        // bookingNumber is tested with isNotEmpty rather than isNullOrEmpty, so its values are
        // treated as non-null.
        textBookingNumber?.let { BindingUtils.bindVisibleOrGone(it, this, bookingNumberVisible) }

        // hq address
        textBookingHqAddress?.let { BindingUtils.bindText(it, this, bookingDetails.hqAddress) }

        textBookingNumber?.let { BindingUtils.bindText(it, this, viewModel.bookingNumber) }

        // start and destination
        textStart?.let { BindingUtils.bindText(it, this, bookingDetails.start) }
        textTarget?.let { BindingUtils.bindText(it, this, bookingDetails.target) }

        // options
        textBookingOptions?.let { BindingUtils.bindText(it, this, bookingDetails.options) }

        // message
        textBookingMessage?.let { BindingUtils.bindText(it, this, bookingDetails.message) }
        // One combined source drives both the message text and its header, so the two appear and
        // disappear together.
        val hasBookingMessage = BitOperationLiveData(bookingDetails.hasMessage, viewModel.showDetails)
        textBookingMessage?.let { BindingUtils.bindVisibleOrGone(it, this, hasBookingMessage) }
        headerBookingMessage?.let { BindingUtils.bindVisibleOrGone(it, this, hasBookingMessage) }
        setupMapPreview(view.findViewById(SpfR.id.map_preview_container))

        swipeRefreshLayout.setOnRefreshListener {
            // Swipe and error retry share reloadBooking, so both end in viewModel.reload().
            reloadBooking()
        }

        buttonErrorRetry.setOnClickListener {
            reloadBooking()
        }

        buttonCancel.setOnClickListener {
            viewModel.cancelBooking()
        }

        viewModel.cancelEvent.observeEvent(viewLifecycleOwner) {
            // Handled through observeEvent; only a true result refreshes, and only once the view
            // has been built.
            if (it) refreshIfReady()
        }

        bookingView = view

        return view
    }

    /**
     * Overrides the base-class hook so that every reload request goes to the view model.
     */
    override fun reloadBooking() {
        viewModel.reload()
    }

    override fun onPause() {
        super.onPause()
        // stop pending loading while the screen is paused
        val model = viewModel
        // Cancels with no cause and clears the reference, so the view model holds no cancelled job
        // once the screen is paused.
        model.loadJob?.cancel(null)
        model.loadJob = null
    }

    fun refreshIfReady() {
        // Update is skipped when the content view has not been created yet.
        if (bookingView != null) viewModel.update()
    }

    /**
     * Takes a string resource id; the single OK button only dismisses the dialog.
     */
    fun showMessageDialog(@StringRes message: Int) {
        AlertDialog.Builder(requireActivity()).apply {
            setMessage(message)
            setPositiveButton(SpfR.string.haf_ok) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }

}
