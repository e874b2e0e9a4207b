package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import kotlinx.coroutines.CoroutineScope

/** The date and time of a tariff search (null: now). */
typealias SearchDateTime = DateTime

/** A booking's pick-up time. */
typealias TimeValue = DateTime


/** The tariff as a button shows it: [title] ("from 2.90 EUR") and the loaded [data]. */
class TariffContent(val title: String, val data: TariffData)

/** The tariff of a finished load, titled by its cheapest fare; null without a priced fare. */
val DetailState.tariffContent: TariffContent?
    get() = tariffData.fareSets.flatMap { it.fares }.mapNotNull { it.price }.filter { it.amount >= 0 }.minByOrNull { it.amount }
        ?.let { TariffContent(TariffListScreen.formatPrice(it), tariffData) }

/** The tariff button of [screen]: it opens the fares that [loader] loaded. */
class TariffButtonController(private val screen: BaseScreenFragment, private val loader: TariffLoader) {
    fun showTariff(@Suppress("UNUSED_PARAMETER") content: TariffContent) {
        screen.getNavigation().navigate(TariffListScreen().apply { viewModel = TariffListHolder(loader) }, null, 0)
    }
}

/** A fare of a tariff list. */
typealias TariffEntry = TariffFare

/** Clicks on tariffs; [kind] 0: a [TariffButtonController] opens its [TariffContent]; 2: a [TariffScreen] shows a [TariffEntry]'s details. */
class TariffClickListener(private val target: Any, private val content: Any?, private val kind: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (kind) {
            0 -> (target as TariffButtonController).showTariff(content as TariffContent)
            2 -> (content as TariffEntry?)?.let { fare ->
                androidx.appcompat.app.AlertDialog.Builder((target as TariffScreen).requireContext())
                    .setTitle(fare.name)
                    .setMessage(listOfNotNull(fare.description, fare.details, TariffListScreen.formatPrice(fare.price).ifEmpty { null }).joinToString("\n"))
                    .setPositiveButton(de.talnolor.spf.R.string.haf_ok, null)
                    .show()
            }
        }
    }
}

/** The filters that the live map applies: a connection's and a journey's. */
class FilterState(val connectionFilter: String?, val journeyFilter: String?)

/** Brings the map data sets of [maps] onto the device. */
fun interface MapSyncHost {
    suspend fun applyMaps(maps: Map<*, *>?)
}

/** The work of applying [maps] to [sync], run in a lifecycle's scope (SwitchObserver 3). */
class ApplyMapsSuspend(private val sync: MapSyncHost, private val maps: Map<*, *>?, @Suppress("UNUSED_PARAMETER") continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = sync.applyMaps(maps)
}

/** Loads the map data of a region once its area is known. */
fun interface RegionLoader {
    fun loadRegion(context: Context)
}

/** Which booking states are over. */
object BookingUtils {
    /** A booking whose taxi has picked the customer up is over. */
    fun isEnded(state: String?): Boolean = state == "PICKED_UP"
}

/** The booking's route, the title of its dialogs. */
val TaxiBookingDetailsFragment.rideTitle: String?
    get() = viewModel.booking.value?.let { "${it.start} → ${it.target}" }

/** An option whose values have labels; [getLabel] gives a value's. */
class OptionLabelFragment : BaseScreenFragment() {
    var labels: Map<Int, String> = emptyMap()

    fun getLabel(value: Int): String = labels[value] ?: value.toString()
}

/** The via stops of a request. */
class ViaFragment : BaseScreenFragment()

/** The products a request has when none are picked (config DEFAULT_PRODUCTS, a product mask; 0: all). */
val MainConfig.defaultProducts: Int get() = get("DEFAULT_PRODUCTS")?.toIntOrNull() ?: 0

/** How many via stops a request may have (config MAX_VIAS). */
fun MainConfig.maxViaCount(): Int = get("MAX_VIAS")?.toIntOrNull() ?: 1

/** The live map's button and which filters it applies. */
class LiveMapConfiguration(val livemapButton: Boolean, val connectionFilter: Boolean, val journeyFilter: Boolean)

/** The live map part of a map's configuration (config LIVEMAP_BUTTON, LIVEMAP_CONNECTION_FILTER, LIVEMAP_JOURNEY_FILTER). */
val de.talnolor.maps.data.MapConfiguration.liveMapConfiguration: LiveMapConfiguration?
    get() = MainConfig.instance.let {
        LiveMapConfiguration(it.getBoolean("LIVEMAP_BUTTON", false), it.getBoolean("LIVEMAP_CONNECTION_FILTER", false), it.getBoolean("LIVEMAP_JOURNEY_FILTER", false))
    }
