package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

/** The fares of a tariff search: one row per fare with its fare set, name and price. */
class TariffListScreen : BaseScreenFragment() {
    lateinit var viewModel: TariffListHolder

    /** The area that a map opened from the fares shows. */
    var mapState: de.talnolor.data.GeoRect? = null

    /** A screen of the navigation and the action that opens it. */
    class ScreenEntry(val screen: BaseScreenFragment, val params: de.talnolor.app.menu.navigationactions.NavigationAction)

    /** The screen of the app's navigation entry [tag], showing map configuration [config]; null when the app does not offer it. */
    fun findScreen(tag: String, config: String): ScreenEntry? {
        val action = de.talnolor.app.menu.NavigationActionProvider.getAction(tag)?.takeIf { it.hasScreen } ?: return null
        val screen = action.createScreen()
        if (screen is de.talnolor.map.screen.MapScreen) screen.arguments = de.talnolor.map.screen.MapScreen.createBundle(config)
        return ScreenEntry(screen, action)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitle(de.talnolor.spf.R.string.haf_nav_title_tariffsearch)
        val rows = viewModel.selectedTariff.value!!.tariffData.fareSets.flatMap { set ->
            set.fares.map { fare -> listOfNotNull(set.name, fare.name).joinToString(", ") + ": " + formatPrice(fare.price) }
        }
        return ListView(requireContext()).apply {
            id = de.talnolor.spf.R.id.tariff_list
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        }
    }

    companion object {
        /** "2.90 EUR"; empty without a price. */
        fun formatPrice(price: TariffPrice?): String =
            if (price == null || price.amount < 0) "" else String.format(java.util.Locale.ROOT, "%.2f %s", price.amount / 100.0, price.currency.orEmpty()).trim()
    }
}
