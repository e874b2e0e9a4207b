package app.talnolor

import androidx.lifecycle.MutableLiveData
import de.talnolor.data.Location

/** The input of the tariff search screen: start, target, travel time (null: now) and the request's tariff context. */
class TariffSearchViewModel {
    val startLocation = MutableLiveData<Location?>()
    val targetLocation = MutableLiveData<Location?>()
    val dateTime = MutableLiveData<DateTime?>()
    var requestData: String? = null
}

/**
 * How the tariff search screen offers its input: date and time shown, start or target fixed, the
 * day offset of the date (negative: keep the date), a valid filter and a search on resume.
 */
class SearchState(val requestData: String?) {
    var hideDate = false
    var showTime = true
    var startLocked = false
    var targetLocked = false
    var dayOffset = 0
    /** The number of days after the first one that can be picked; -1 for any. */
    var dayLimit = -1
    var filterValid = true
    var autoSearch = false
    /** The location search's filter for the start and target. */
    var filter: String? = null
    /** A tariff request given from outside: it is searched before the screen shows, when both its ends are known ([resolvable]). */
    var requestParams: TariffParams? = null
    val requiresResolution: Boolean get() = requestParams != null
    val resolvable: Boolean get() = requestParams?.departure != null && requestParams?.arrival != null
}

/** Runs the tariff search of the screen's input ([fromNow]: at the current time) and hands the outcome to [handler]. */
class TaxiMapViewRepository(
    private val viewModel: TariffSearchViewModel,
    private val state: SearchState,
    private val handler: TariffSearchResultHandler,
) : Runnable {
    override fun run() {
        val loader = TariffLoader(handler.context.applicationContext)
        val params = TariffParams(
            viewModel.startLocation.value,
            viewModel.targetLocation.value,
            if (handler.fromNow) null else viewModel.dateTime.value,
            viewModel.requestData ?: state.requestData
        )
        val outcome = loader.search(params)
        de.talnolor.utils.AppUtils.runOnUiThread { handler.onResult(loader, outcome) }
    }
}

/**
 * Shows the outcome of a tariff search: the fares on a [TariffListScreen], or an error message (then
 * the search screen closes when [closeOnError]).
 */
class TariffSearchResultHandler(
    val context: android.content.Context,
    private val navigation: NavigationState,
    private val closeOnError: Boolean,
    private val fragment: TariffSearchFragment?,
    val fromNow: Boolean,
) {
    fun onResult(loader: TariffLoader, outcome: LoadingState) {
        if (outcome is DetailState) {
            navigation.navigate(TariffListScreen().apply { viewModel = TariffListHolder(loader) }, null, 0)
        } else {
            android.widget.Toast.makeText(context, de.talnolor.spf.R.string.haf_tariffsearch_error, android.widget.Toast.LENGTH_LONG).show()
            if (closeOnError && fragment == null) (context as? android.app.Activity)?.finish()
            else if (closeOnError && fragment!!.isAdded) fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
