/*
 * Tariff search screen: picks start and target locations and a date, then runs a taxi-only search.
 * Location picks arrive as fragment results under "tariffSearchInput" and are posted into the view
 * model's start or target LiveData, and observers copy the names into the inputs. The SearchState
 * set through updateState decides which views are visible when onCreateView runs, and how dates
 * are formatted. onResume either shows a blocking dialog for an invalid filter or, when autoSearch
 * is set, starts a search at once.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog

import androidx.lifecycle.MutableLiveData
import de.talnolor.android.R
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.Location
import de.talnolor.ui.view.DateTimeButton
import de.talnolor.utils.StringUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.setVisible

/**
 * Screen for a taxi tariff search. The user picks start and target locations and a date, and the
 * search runs on a background thread.
 */
class TariffSearchFragment : BaseScreenFragment() {

    @JvmField
    var startInputView: TextView? = null

    @JvmField
    var targetInputView: TextView? = null

    @JvmField
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            requireActivity().finish()
        }
    }

    @JvmField
    var viewModel = TariffSearchViewModel()

    @JvmField
    var searchState = SearchState(null)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        FragmentResultManager.instance.setResultListener("tariffSearchInput", this) { key: String, result: Bundle ->
            if (result.getBoolean("LocationSearch.Canceled")) {
                return@setResultListener
            }
            val index = result.getInt("LocationSearch.ResultId", 0)
            val locationString = result.getString("LocationSearch.ResultLocation")
            // A result id of 0 sets the start and 1 sets the target; any other id is dropped.
            val liveData: MutableLiveData<Location?>? = when (index) {
                0 -> viewModel.startLocation
                1 -> viewModel.targetLocation
                else -> null
            }
            // postValue is used, so the update reaches the observers on the main thread even if
            // this callback runs elsewhere.
            liveData?.postValue(Location.createLocation(locationString))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.haf_screen_tariffsearch, container, false)
        // searchState is read only here, so a later updateState does not change visibility of
        // views already created. The date view is hidden only when hideDate is set and showTime is
        // not.
        view.findViewById<View>(de.talnolor.spf.R.id.date).setVisible(!searchState.hideDate || searchState.showTime)
        startInputView = view.findViewById(de.talnolor.spf.R.id.input_start)
        startInputView.setVisible(!searchState.startLocked)
        startInputView?.setOnClickListener(TariffSearchClickListener(this, 0))
        viewModel.startLocation.observe(viewLifecycleOwner) { startInputView?.text = it?.name }
        targetInputView = view.findViewById(de.talnolor.spf.R.id.input_target)
        targetInputView.setVisible(!searchState.targetLocked)
        targetInputView?.setOnClickListener(ActionClickListener(this, 7))
        viewModel.targetLocation.observe(viewLifecycleOwner) { targetInputView?.text = it?.name }
        view.findViewById<DateTimeButton>(de.talnolor.spf.R.id.button_date)?.apply {
            text = formatDateTime(viewModel.dateTime.value, DateFormatType.NORMAL)
            viewModel.dateTime.observe(viewLifecycleOwner, SwitchObserver(this, this@TariffSearchFragment, 5))
        }
        view.findViewById<Button>(de.talnolor.spf.R.id.button_now)?.apply {
            setOnClickListener(TariffSearchClickListener(this@TariffSearchFragment, 1))
            // The now button is hidden for a future day (dayOffset of 1 or more) or when only the
            // date is hidden and no time is shown.
            setVisible(!(searchState.dayOffset >= 1 || (searchState.hideDate && !searchState.showTime)))
        }
        view.findViewById<Button>(de.talnolor.spf.R.id.button_search)?.setOnClickListener(ActionClickListener({ startSearch(false) }, 5))
        setTitle(de.talnolor.spf.R.string.haf_nav_title_tariffsearch)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The dialog cannot be cancelled, so the user must press OK. An invalid filter also blocks
        // the auto-search below.
        if (!searchState.filterValid) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(de.talnolor.spf.R.string.haf_tariffsearch_invalid_filter)
            builder.setPositiveButton(de.talnolor.spf.R.string.haf_ok, DialogButtonListener(this, 2))
            builder.setCancelable(false)
            builder.create().show()
        }
        if (searchState.autoSearch && searchState.filterValid) {
            startSearch(true)
        }
    }

    fun buildRequestOptions(): RequestOptions {
        return RequestOptions().apply {
            // Only taxi calculation is turned on; public transport, bike, car and ticket offers
            // are all off.
            calcTaxi = true
            calcTicketOffers = false
            calcPt = false
            calcBike = false
            calcCar = false
            filterType = "META"
        }
    }

    fun formatDateTime(dateTime: DateTime?, dateFormatType: DateFormatType): String {
        val text: String
        // A null dateTime stands for "now" and shows the now string. Otherwise the format follows
        // searchState: hideDate with showTime gives the time only, showTime alone gives "date,
        // time", and every other case gives the date only.
        if (dateTime == null) {
            text = getString(de.talnolor.spf.R.string.haf_date_now)
        } else {
            text = if (searchState.hideDate && searchState.showTime) {
                StringUtils.getNiceTime(requireContext(), dateTime)
            } else if (searchState.showTime) {
                StringUtils.getNiceDate(requireContext(), dateTime, false, dateFormatType) + ", " + StringUtils.getNiceTime(requireContext(), dateTime)
            } else {
                StringUtils.getNiceDate(requireContext(), dateTime, false, dateFormatType)
            }
        }
        return text
    }

    fun updateState(state: SearchState) {
        val model: TariffSearchViewModel = viewModel
        model.requestData = state.requestData
        searchState = state
        val date = model.dateTime
        // A negative dayOffset leaves the date unchanged. An offset of 0 posts the current time,
        // and an offset of 2 adds 2 × 86,400,000 ms, which is two days.
        if (state.dayOffset >= 0) {
            val dateTime = DateTime()
            if (this.searchState.dayOffset >= 1) {
                dateTime.fields.millis += this.searchState.dayOffset * 86_400_000L
            }
            date.postValue(dateTime)
        }
    }

    fun startSearch(fromNow: Boolean) {
        // The repository runs on a new plain thread, so its work stays off the main thread;
        // fromNow is passed to the result handler.
        Thread(TaxiMapViewRepository(viewModel, searchState, TariffSearchResultHandler(requireContext(), getNavigation(), false, this, fromNow))).start()
    }
}
