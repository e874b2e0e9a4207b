/*
 * Turns a screen's argument bundle into LiveData streams for a station board. The bundle supplies
 * the parsed request and optional countdown and grouping flags; when a flag is absent, it comes
 * from shared preferences. Callers post StationBoardState values into arrivalsResult and
 * departuresResult and pick one with boardType, and the switchMap in init turns that choice into a
 * single entry stream. The product mask, the filter bar visibility and the StationBoardHeaderState
 * stream all derive from that stream, while the option description derives from departuresResult
 * alone. Configuration values are read once in the companion and shared by all instances.
 */
package app.talnolor

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import de.talnolor.android.stationtable.R
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoPoint
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.ui.view.OptionDescriptionView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.HafaslibUtils
import de.talnolor.utils.SimpleCurrentPositionResolver
import de.talnolor.utils.StationTableOptionDescriptionProvider
import de.talnolor.utils.livedata.SharedPreferenceLiveData
import de.talnolor.utils.livedata.multiMapLiveData
import de.talnolor.utils.viewmodel.BundledAndroidViewModel
import de.talnolor.utils.viewmodel.BundledAndroidViewModelFactory

class LocationDetailsViewModel(application: Application, bundle: Bundle) : BundledAndroidViewModel(application, bundle) {
    /** Whether the screen shows that it is loading. */
    val progressVisible = androidx.lifecycle.MutableLiveData(false)

    /**
     * Follows the result stream of the selected departures state; a null state posted to
     * departuresResult makes the !! throw.
     */
    private class StationResultMapper : Function<StationBoardState?, LiveData<EntryList?>?> {
        override fun apply(stationBoardState: StationBoardState?): LiveData<EntryList?>? {
            return stationBoardState!!.result
        }
    }

    /**
     * Does the same unwrapping as StationResultMapper, for arrivalsResult.
     */
    private class ArrivalResultMapper : Function<StationBoardState?, LiveData<EntryList?>?> {
        override fun apply(stationBoardState: StationBoardState?): LiveData<EntryList?>? {
            return stationBoardState!!.result
        }
    }

    /**
     * Decides filter bar visibility from the product mask and the entry list. A missing mask, a
     * mask of 0, a null list or an empty list all give false; for example, mask 5 with three
     * entries gives true.
     */
    private object ProductFilterVisibility : Function2<Int?, EntryList?, Boolean> {
        override fun invoke(productMask: Int?, result: EntryList?): Boolean {
            return productMask != null && result != null && productMask > 0 && result.size > 0
        }
    }

    /**
     * ORs the productClass of every entry into one bitmask; entries with classes 1, 4 and 4 give
     * 5, and a null list or no entries gives 0.
     */
    private class ProductClassMaskMapper : Function<EntryList?, Int> {
        override fun apply(result: EntryList?): Int {
            var product = 0
            if (result != null) {
                val entries = HafaslibUtils.entries(result)
                if (entries != null) {
                    for (entry in entries) {
                        product = product or entry.productClass
                    }
                }
            }
            return product
        }
    }

    /**
     * Negates a set flag, but a null flag yields liveMapEnabled itself rather than its negation,
     * so hideFilterFlag and showFilterFlag are then equal.
     */
    private class InvertedFlagMapper : Function<Boolean?, Boolean> {
        override fun apply(flag: Boolean?): Boolean {
            return flag?.not() ?: liveMapEnabled
        }
    }

    /**
     * Passes a set flag through and substitutes liveMapEnabled for null.
     */
    private class FlagDefaultMapper : Function<Boolean?, Boolean> {
        override fun apply(flag: Boolean?): Boolean {
            return flag ?: liveMapEnabled
        }
    }

    /**
     * Builds a description provider only from a state that carries a request; a null state or a
     * null request maps to null.
     */
    private class OptionDescriptionProviderMapper(private val application: Application) : Function<StationBoardState?, StationTableOptionDescriptionProvider?> {
        override fun apply(boardState: StationBoardState?): StationTableOptionDescriptionProvider? {
            val request: StationBoardRequest? = boardState?.request
            return request?.let { StationTableOptionDescriptionProvider(application, it) }
        }
    }

    private class OptionDescriptionTextMapper(private val application: Application) : Function<StationTableOptionDescriptionProvider?, CharSequence?> {
        override fun apply(t: StationTableOptionDescriptionProvider?): CharSequence? {
            return OptionDescriptionView.getOptionDescription(t, application.resources)
        }
    }

    /**
     * True exactly when getOptionCount reports 0 options for the provider.
     */
    private class OptionDescriptionEmptyMapper : Function<StationTableOptionDescriptionProvider?, Boolean?> {
        override fun apply(provider: StationTableOptionDescriptionProvider?): Boolean? {
            return OptionDescriptionView.getOptionCount(provider) == 0
        }
    }

    /**
     * Each MutableLiveData field below and its matching Live field are the same object; the Live
     * field only narrows the type for readers.
     */
    val initialFlag: MutableLiveData<Boolean>
    val initialFlagLive: LiveData<Boolean>
    val countdownEnabled: MutableLiveData<Boolean>
    val countdownLive: LiveData<Boolean>
    val groupedEnabled: MutableLiveData<Boolean>
    val groupedLive: LiveData<Boolean>
    val offlineOnlyRequest: Boolean
    val requestParams: StationBoardRequest
    /**
     * These start without a value and are filled by callers; boardData reads only the one that
     * boardType selects.
     */
    val arrivalsResult: MutableLiveData<StationBoardState?>
    val departuresResult: MutableLiveData<StationBoardState?>
    val boardType: MutableLiveData<MessageLevel?>
    val boardTypeLive: LiveData<MessageLevel?>
    val journey: Journey?
    val startLocation: Location
    val locationSet: MutableLiveData<Boolean?>

    val locationSetLive: LiveData<Boolean?>
    val stationBoardState: StationBoardHeaderState
    val productFilterLive: LiveData<Int>
    val productMask: MutableLiveData<Int?>
    val productMaskLive: LiveData<Int?>
    val filterFlag: MutableLiveData<Boolean?>

    val filterFlagLive: LiveData<Boolean?>
    val barFilterEnabled: LiveData<Boolean>
    val hideFilterFlag: LiveData<Boolean?>
    val showFilterFlag: LiveData<Boolean?>
    /**
     * A string-array resource id, chosen from the product filter data setting.
     */
    val productGroupsArray: Int
    val currentPosition: LiveData<GeoPoint?>
    val stationBoardLive: LiveData<PositionResult?>
    val nonSpecialLive: LiveData<Boolean>
    val optionDescriptionText: LiveData<CharSequence?>
    val optionDescriptionEmpty: LiveData<Boolean?>

    /**
     * Order matters here: boardData must exist before the product and header streams,
     * productFilterLive before barFilterEnabled, and filterFlagLive before its two mappers.
     */
    init {
        initialFlag = MutableLiveData(false)
        initialFlagLive = initialFlag
        // Whether the key is present, not its value, decides the source, so an explicit false in
        // the arguments overrides the stored countdownMode preference. Without the key, the
        // preference is read with a MainConfig default.
        countdownEnabled = if (bundle.containsKey("ARG_COUNTDOWN_ENABLED")) {
            MutableLiveData(bundle.getBoolean("ARG_COUNTDOWN_ENABLED", false))
        } else {
            SharedPreferenceLiveData.getBooleanLiveData(application.getSharedPreferences("stboardmodus", Context.MODE_PRIVATE), "countdownMode", MainConfig.instance.getBoolean("COUNTDOWN_ON_BY_DEFAULT", false))
        }
        countdownLive = countdownEnabled
        // Grouping follows the same rule, backed by the groupMode preference.
        groupedEnabled = if (bundle.containsKey("ARG_GROUPED_ENABLED")) {
            MutableLiveData(bundle.getBoolean("ARG_GROUPED_ENABLED", false))
        } else {
            SharedPreferenceLiveData.getBooleanLiveData(application.getSharedPreferences("stboardmodus", Context.MODE_PRIVATE), "groupMode", MainConfig.instance.getBoolean("GROUPED_DEPARTURES_BY_DEFAULT", false))
        }
        groupedLive = groupedEnabled
        offlineOnlyRequest = bundle.getBoolean("ARG_OFFLINE_ONLY_REQUEST", false)
        // The cast is to a non-null type, so if deserialize yields null or another class the
        // ViewModel cannot be built.
        requestParams = OptionsState.deserialize(StationBoardRequest::class.java, bundle.getString("ARG_REQUEST_PARAMS")) as StationBoardRequest
        arrivalsResult = MutableLiveData()
        departuresResult = MutableLiveData()
        boardType = MutableLiveData()
        boardTypeLive = boardType
        // Each boardType change rewires the source: DEPARTURE follows departuresResult, ARRIVAL
        // follows arrivalsResult, and any other value or null gives a constant null list.
        val boardData: LiveData<EntryList?> = Transformations.switchMap(boardTypeLive, Function<MessageLevel?, LiveData<EntryList?>?> { input ->
            when (input) {
                MessageLevel.DEPARTURE -> {
                    Transformations.switchMap<StationBoardState?, EntryList?>(departuresResult, StationResultMapper())
                }
                MessageLevel.ARRIVAL -> {
                    Transformations.switchMap<StationBoardState?, EntryList?>(arrivalsResult, ArrivalResultMapper())
                }
                else -> MutableLiveData<EntryList?>(null)
            }
        })
        journey = requestParams.journey
        startLocation = requestParams.start
        locationSet = MutableLiveData(false)
        locationSetLive = locationSet
        // One header state object is created here and then mutated by stationBoardLive.
        stationBoardState = StationBoardHeaderState(getApplication<Application>(), startLocation)
        // FIXED gives Int.MAX_VALUE, with every positive bit set, so every product counts as
        // present; otherwise the mask follows the entries shown.
        productFilterLive = if ("FIXED" == productFilterData) MutableLiveData(Int.MAX_VALUE) else Transformations.map(boardData, ProductClassMaskMapper())
        productMask = MutableLiveData()
        productMaskLive = productMask
        filterFlag = MutableLiveData()
        filterFlagLive = filterFlag
        // Only the BAR filter type can show the bar; any other type keeps it false.
        barFilterEnabled = if ("BAR" != productFilterType) MutableLiveData(false) else multiMapLiveData(productFilterLive, boardData, ProductFilterVisibility)
        hideFilterFlag = Transformations.map(filterFlagLive, InvertedFlagMapper())
        showFilterFlag = Transformations.map(filterFlagLive, FlagDefaultMapper())
        productGroupsArray = if ("DYNAMIC" == productFilterData) R.array.haf_prodgroups_default else R.array.haf_prodgroups_stationtable_result
        // Asks for the last known position and posts its coordinate, or null when there is none;
        // postValue may be called from any thread.
        currentPosition = liveDataWithTimeout { value: MutableLiveData<GeoPoint?> ->
            SimpleCurrentPositionResolver(getApplication<Application>()).getLastPosition { position -> value.postValue(position?.coordinate) }
        }
        // Recomputes on a new entry list or on a locationSet change, whose value is ignored. Each
        // time it updates and re-emits the same stationBoardState instance.
        stationBoardLive = multiMapLiveData(boardData, locationSetLive) { stationBoard, _ ->
            stationBoardState.setStationData(stationBoard)
            // a location of type 99 takes the location of the first entry
            if (stationBoardState.location.type == 99 && stationBoard != null && stationBoard.size > 0) {
                stationBoardState.location = stationBoard.get(0).stop.location
            }
            // Details show for every board type except INFO, including when no type has been
            // chosen yet.
            stationBoardState.setShowsDetails(boardType.getValue() != MessageLevel.INFO)
            stationBoardState
        }
        nonSpecialLive = Transformations.map(stationBoardLive, NotSpecialLocationMapper())
        // The option text follows departuresResult only, whatever boardType is selected.
        val optionDescriptionProvider = Transformations.map(
            departuresResult,
            OptionDescriptionProviderMapper(application)
        )
        optionDescriptionText = Transformations.map(
            optionDescriptionProvider,
            OptionDescriptionTextMapper(application)
        )
        optionDescriptionEmpty = Transformations.map(
            optionDescriptionProvider,
            OptionDescriptionEmptyMapper()
        )
    }

    /**
     * True unless the header location has type 99; a missing location also counts as not special.
     */
    private class NotSpecialLocationMapper : Function<PositionResult?, Boolean> {
        override fun apply(input: PositionResult?): Boolean {
            val location = input!!.location
            return location == null || location.type != 99
        }
    }

    companion object {
        /**
         * Reuses the scope name stored in the screen's arguments, or creates one from the screen's
         * identity hash and stores it there. Later calls for the same screen therefore resolve the
         * same ViewModel, and the arguments also become the ViewModel's bundle.
         */
        fun forScreen(activity: ComponentActivity, screen: BaseScreenFragment): LocationDetailsViewModel {
            val bundle = screen.requireArguments()
            val scopeName = bundle.getString("ScopedViewModels.scopeName")
                    ?: TalnolorUtils.identityHashHex(screen).also { bundle.putString("ScopedViewModels.scopeName", it) }
            return ViewModelProvider(activity.scopedViewModelHost(screen, scopeName), BundledAndroidViewModelFactory(activity.application, bundle)).get(LocationDetailsViewModel::class.java)
        }

        /**
         * These are read once when the companion is initialized, so every instance sees the same
         * values.
         */
        val productFilterType: String? = MainConfig.instance.get("STATION_TABLE_PRODUCT_FILTER_TYPE")
        val productFilterData: String? = MainConfig.instance.get("STATION_TABLE_PRODUCT_FILTER_DATA")
        /**
         * Always false on tablet layouts, whatever the configuration says.
         */
        val liveMapEnabled = MainConfig.instance.getBoolean("STATIONTABLE_LIVEMAP_COMMAND", false) && !AppUtils.isTabletLayout
    }
}
