/*
 * Runs the ticket fare search against the HCI stub. The drawer opens the search, pick fills start
 * and target through the location search screen, the search button opens a fare list, and fares
 * reads that list. zoneFare rebuilds the expected text from the stub's zone numbers and fare
 * table. Further checks cover a same-zone trip, a missing target that ends in a toast, a request
 * to a stopped server that yields an error state, and booking-data JSON turned into a ticket.
 */
package app.talnolor

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.talnolor.data.Location
import de.talnolor.hci.model.HCITariffResult
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TariffSearchTest {
    @get:Rule
    val hci = HciStubRule()
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screen() = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)

    /** Opens the drawer's "Tickets" entry. */
    private fun openTariffSearch(): TariffSearchFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // The entry is found by its title.
        val tickets = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Tickets" }
        // Acts as if the entry were tapped.
        menu.performIdentifierAction(tickets.itemId, 0)
        return await { screen() as? TariffSearchFragment }
    }

    /** Picks [name] for the input [inputId] through the location search. */
    private fun pick(inputId: Int, text: String, name: String) {
        activity.findViewById<View>(inputId).performClick()
        // Clicking the input opens the location search screen.
        await { screen() as? LocationSearchFragment }
        activity.findViewById<EditText>(R.id.input_location_name).setText(text)
        // Polls the laid-out rows until one shows exactly name.
        val row = await {
            val list = activity.findViewById<RecyclerView>(R.id.list_location_results)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.text_location_name)?.text?.toString() == name }
        }
        row.performClick()
        // Waits until the tariff search is back and the input shows the picked name.
        await { (screen() as? TariffSearchFragment)?.takeIf { activity.findViewById<TextView>(inputId).text.toString() == name } }
    }

    private fun fares(): List<String> {
        // Items in the order the list's adapter gives them.
        val list = await { (screen() as? TariffListScreen)?.view as? ListView }
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    private fun zoneFare(fromId: String, toId: String): String {
        // Zones are counted inclusively: zones 1 and 3 give |1-3|+1 = 3, and the same zone gives
        // 1.
        val zones = kotlin.math.abs(hci.stub.zones.getValue(fromId) - hci.stub.zones.getValue(toId)) + 1
        // The fare in cents divided by 100 with two decimals in the ROOT locale, so 360 gives
        // 3.60.
        return "%.2f %s".format(java.util.Locale.ROOT, hci.stub.faresByZoneCount.getValue(zones) / 100.0, hci.stub.fareCurrency)
    }

    @Test
    fun drawerTicketsSearchBetweenTwoStationsListsTheFareOfTheirZones() {
        openTariffSearch()
        pick(R.id.input_start, "Marktplatz", "Marktplatz")
        // The typed text is shorter than the full station name the row shows.
        pick(R.id.input_target, "Flughafen", "Flughafen Talstadt")
        activity.findViewById<View>(R.id.button_search)!!.performClick()
        // The ids of the two picked stations, Marktplatz and Flughafen Talstadt.
        assertEquals(listOf("Single ticket, 3 zones: " + zoneFare("8000002", "8000027")), fares())
    }

    @Test
    fun sameZoneFareMissingInputAndFailingRequest() {
        val fragment = openTariffSearch()
        // Same zone: one zone's fare.
        fragment.viewModel.startLocation.value = Location("A=1@O=Marktplatz@L=8000002@")
        fragment.viewModel.targetLocation.value = Location("A=1@O=Rathaus@L=8000003@")
        activity.findViewById<View>(R.id.button_search)!!.performClick()
        assertEquals(listOf("Single ticket, 1 zone: " + zoneFare("8000002", "8000003")), fares())

        // Missing target: the server refuses, the error shows and no list opens.
        activity.screenNavigation.goBack()
        idle()
        fragment.viewModel.targetLocation.value = null
        activity.findViewById<View>(R.id.button_search)!!.performClick()
        // Waits until any toast has text.
        await { ShadowToast.getTextOfLatestToast() }
        assertEquals(activity.getString(R.string.haf_tariffsearch_error), ShadowToast.getTextOfLatestToast())
        assertTrue(screen() is TariffSearchFragment)

        // Failing request (server gone): an error state, not a crash.
        hci.stub.stop()
        // Called on the loader directly, so the returned state can be checked.
        val outcome = TariffLoader(activity).search(TariffParams(fragment.viewModel.startLocation.value, Location("A=1@O=Rathaus@L=8000003@"), null, null))
        assertTrue(outcome is ErrorState)
    }

    @Test
    fun ticketFromBookingDataHasTheProductsFields() {
        val json = """{"fareSetL":[],"bkgData":{"fv":"1",
            "common":{"fel":[{"id":["8000002"],"on":["Marktplatz"]},{"id":["8000027"],"on":["Flughafen"]},{"id":["8000020"],"on":["Ostring"]}]},
            "bog":{"code":"T1","prodL":[],"childL":[{"code":"T1-","prodL":[{"code":"T1-P","name":"Single 3 zones","fromX":0,"destX":1,
              "validDate":"240315","validTime":"1143015","label":"Adult","idxL":[2],"startX":0,"endX":1,"price":{"amount":360,"currency":"EUR"}}]}]}}}"""
        // Decodes the sample booking data and maps it into a tariff result.
        val data = TariffResultMapper.buildTariffResult(HciJson.decode(json, HCITariffResult::class.java), null, null, null)
        val content = """{"SVC":"shop","PATH":"T1-P"}"""
        // The content names service shop and path T1-P, the product code inside the T1- group.
        val ticket = TariffTicketParser.buildTicket(data.bookingData, content, "D1", TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_PROD)
        // from and stationName come from the product's fromX 0 and destX 1 as indices into the
        // station list; vias comes from idxL 2, which is 8000020.
        assertEquals(listOf("T1-P", "D1", "shop", "Single 3 zones", "8000002", "8000027", "Adult", listOf("8000020"), 360, "EUR", true),
            listOf(ticket.content, ticket.docNr, ticket.eosService, ticket.typeText, ticket.from, ticket.stationName, ticket.comment, ticket.vias, ticket.priceEuroCent, ticket.priceCurrency, ticket.isMain))
        // 15 March 2024, day digit 1 + 14:30 -> 16 March 14:30
        val at = java.time.Instant.ofEpochMilli(ticket.dateModified!!.time).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime()
        assertEquals(java.time.LocalDateTime.of(2024, 3, 16, 14, 30), at)
        // A group code equal to the content: the plain ticket.
        assertEquals(null, TariffTicketParser.buildTicket(data.bookingData, """{"PATH":"T1-"}""", null, TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_RELATION).typeText)
    }
}
