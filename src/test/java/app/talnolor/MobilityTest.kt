/*
 * Drives taxi booking, e-mobility ride end and entitlement sync screens of the app against a local
 * MobilityStubServer. setUp starts the stub, points the three service URL preferences and customer
 * c1 at it, then builds a visible MainActivity; tearDown stops the stub. Tests seed the stub with
 * bookings, rides and payments, shift its clock through now, and use await to poll the main looper
 * until the asynchronous answers reach the views. Some tests stop the stub part way through to
 * reach network error paths.
 */
package app.talnolor

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.talnolor.android.R
import de.talnolor.tariff.xbook.ui.TaxiDetailBookingEntryView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.mobility.MobilityStubServer

/** Against the mobility stub: taxi booking details, ending an e-mobility ride, entitlement sync. */
@RunWith(RobolectricTestRunner::class)
class MobilityTest {
    /**
     * JUnit creates a new test class instance per test, so each test has its own stub and its own
     * data.
     */
    private val stub = MobilityStubServer()
    private lateinit var activity: MainActivity
    private val hour = 3_600_000L

    @Before
    fun setUp() {
        // The stub is started before its baseUrl is written into the preferences.
        stub.start()
        // All three URLs and the customer id are committed before the activity is built, so its
        // services read them from the start.
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(MobilityService.TAXI_URL_KEY, stub.baseUrl).putString(MobilityService.EMOBIL_URL_KEY, stub.baseUrl)
            .putString(MobilityService.ENTITLEMENT_URL_KEY, stub.baseUrl).putString("CUSTOMER_ID", "c1").commit()
        // visible() attaches the views to a window, so isShown can be true later in the tests.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    @After
    fun tearDown() = stub.stop()

    /** Shows [fragment] with [args] the way a booking flow would: in the activity's content. */
    private fun <F : Fragment> open(fragment: F, vararg args: Pair<String, Any?>): F {
        fragment.arguments = bundleOf(*args)
        // commitNow adds the fragment at once, so its view exists when the call returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun visible(f: Fragment, id: Int) = f.requireView().findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Null while the latest dialog is not an AlertDialog, which keeps await polling.
     */
    private fun latestDialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The list is measured and laid out so its rows exist. await repeats until at least one row is
     * there.
     */
    private fun bookingRows(): List<View> = await {
        val list = activity.findViewById<RecyclerView>(R.id.list_xbook_bookings)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.takeIf { it.isNotEmpty() }
    }

    @Test
    fun drawerTaxiBookingsListsTheCustomersBookingsAndOpensOne() {
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // The drawer entry is found by its title and triggered directly through the menu.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Taxi bookings" }.itemId, 0)
        val screen = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? XbookBookingFragment }
        // The data file's bookings of customer c1, earliest pick-up first.
        val rows = bookingRows()
        // Only the first line of each row's text is compared.
        assertEquals(listOf("Marktplatz → Bahnhof", "Hafen → Klinikum Nord"), rows.map { (it as TextView).text.lines()[0] })
        assertTrue(activity.findViewById<TextView>(R.id.text_xbook_next_pickup).text.startsWith("Next pick-up: "))

        // Clicking the second row opens its details in a child container of the bookings screen.
        rows[1].performClick()
        val details = await { screen.childFragmentManager.findFragmentById(R.id.xbook_booking_details_container) as? TaxiBookingDetailsFragment }
        // Waits until the target field shows the clicked booking's destination.
        await { true.takeIf { text(details, R.id.text_target) == "Klinikum Nord" } }
        assertEquals("Please ring at the side door.", text(details, R.id.text_xbook_booking_message))

        // Server gone (before back, whose refresh could otherwise answer after the failed one): the refresh tells so.
        stub.stop()
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back returns to the same bookings screen instance with its list shown.
        assertTrue(activity.findViewById<View>(R.id.list_xbook_bookings).isShown)
        assertEquals(screen, activity.screenNavigation.getScreen(NavigationState.Stage.MAIN))

        // With the stub stopped, the refresh fails and the network error text appears.
        activity.findViewById<Button>(R.id.button_xbook_bookings_refresh).performClick()
        assertEquals(activity.getString(R.string.haf_xbook_error_network),
            await { activity.findViewById<TextView>(R.id.text_xbook_bookings_message).text?.toString()?.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun taxiBookingIsShownRefreshedAndCancelled() {
        // Booked for one hour from the stub's current time, with no message.
        val booking = stub.book("c1", "Marktplatz", "Bahnhof", stub.now + hour, options = "4 seats")
        val f = open(TaxiBookingDetailsFragment(), TaxiBookingArguments.KEY_BOOKING_ID to booking.id)
        val header = f.requireView().findViewById<TaxiDetailBookingEntryView>(R.id.booking_entry_header)
        await { header.statusView.text.takeIf { it == "BOOKED" } }
        assertEquals("Bahnhof", text(f, R.id.text_target))
        assertEquals(booking.number, text(f, R.id.text_xbook_booking_number))
        assertTrue(visible(f, R.id.button_xbook_cancel_booking))
        // The message view is hidden for a booking without a message.
        assertFalse(visible(f, R.id.text_xbook_booking_message))

        // The refresh menu entry loads the booking again: the taxi is on its way now.
        stub.now += hour - 5 * 60_000
        // The options menu is rebuilt so it holds this fragment's Refresh item.
        activity.invalidateOptionsMenu()
        val menu = shadowOf(activity).optionsMenu
        val refresh = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Refresh" }
        (menu as androidx.appcompat.view.menu.MenuBuilder).performItemAction(refresh, 0)
        await { header.statusView.text.takeIf { it == "ON_THE_WAY" } }

        f.requireView().findViewById<Button>(R.id.button_xbook_cancel_booking).performClick()
        await { header.statusView.text.takeIf { it == "CANCELLED" } }
        // After cancelling, both the screen and the stub's record show CANCELLED, and the cancel
        // button is hidden.
        assertEquals("CANCELLED", stub.state(booking))
        assertFalse(visible(f, R.id.button_xbook_cancel_booking))
    }

    @Test
    fun taxiBookingErrors() {
        // Unknown booking: the error with its retry button instead of the details.
        val missing = open(TaxiBookingDetailsFragment(), TaxiBookingArguments.KEY_BOOKING_ID to "B99")
        // Booking id B99 is unknown to the stub.
        await { true.takeIf { visible(missing, R.id.button_error_retry) } }
        assertFalse(visible(missing, R.id.text_target))

        // Picked up between loading and cancelling: the server refuses and the user is told.
        val booking = stub.book("c1", "Marktplatz", "Bahnhof", stub.now + hour)
        val f = open(TaxiBookingDetailsFragment(), TaxiBookingArguments.KEY_BOOKING_ID to booking.id)
        await { true.takeIf { visible(f, R.id.button_xbook_cancel_booking) } }
        // The booking was made for now + hour, so advancing the clock by one hour reaches the
        // pick-up time.
        stub.now += hour
        f.requireView().findViewById<Button>(R.id.button_xbook_cancel_booking).performClick()
        assertEquals(activity.getString(R.string.haf_xbook_cancel_not_possible), await { latestDialogMessage() })
        // The stub still holds the booking as PICKED_UP, so the refused cancel changed nothing.
        assertEquals("PICKED_UP", stub.state(booking))
    }

    /**
     * Waits until the ride's two return places are listed as radio buttons.
     */
    private fun openEndRide(ride: MobilityStubServer.Ride): EmobilEndRideFragment {
        val f = open(EmobilEndRideFragment(), EndRideViewModel.ARG_RIDE_ID to ride.id)
        await { f.requireView().findViewById<RadioGroup>(R.id.list_emobil_return_places).takeIf { it.childCount == 2 } }
        return f
    }

    @Test
    fun rideEndsAtPickedReturnPlace() {
        // linkedMapOf keeps insertion order, so child 0 is P1 and child 1 is P2, Parkhaus Mitte.
        val ride = stub.startRide("Car 7", linkedMapOf("P1" to "Station Nord", "P2" to "Parkhaus Mitte"))
        val f = openEndRide(ride)
        val button = f.requireView().findViewById<Button>(R.id.button_emobil_end_ride)
        assertEquals("Where do you return Car 7?", text(f, R.id.text_emobil_end_ride))
        // The end button stays disabled until a return place is chosen.
        assertFalse(button.isEnabled)

        val places = f.requireView().findViewById<RadioGroup>(R.id.list_emobil_return_places)
        (places.getChildAt(1) as RadioButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)
        button.performClick()
        // Waits until the stub records where the ride ended.
        await { ride.endedAt }
        assertEquals("P2", ride.endedAt)
        await { true.takeIf { text(f, R.id.text_emobil_end_ride) == "Car 7 returned at Parkhaus Mitte. The ride has ended." } }
        // After the ride has ended, the button is disabled again.
        assertFalse(button.isEnabled)
    }

    @Test
    fun endingAnEndedRideIsRefused() {
        val ride = stub.startRide("Bike 3", linkedMapOf("P1" to "Station Nord", "P2" to "Parkhaus Mitte"))
        val f = openEndRide(ride)
        (f.requireView().findViewById<RadioGroup>(R.id.list_emobil_return_places).getChildAt(0) as RadioButton).performClick()
        // The ride is ended on the stub side after the user chose P1, so ending it from the app is
        // refused.
        ride.endedAt = "P2"
        f.requireView().findViewById<Button>(R.id.button_emobil_end_ride).performClick()
        assertEquals(activity.getString(R.string.haf_xbook_emobil_end_ride_refused), await { latestDialogMessage() })
        // The refused request leaves the stub's return place at P2.
        assertEquals("P2", ride.endedAt)
    }

    @Test
    fun entitlementSyncStoresWhatTheServerGrants() {
        // Reads the stored entitlements.
        val synchronizer = EntitlementSynchronizer(activity)
        fun sync() {
            // The task is run to completion, then pending main-looper work is run.
            runBlocking { EntitlementSynchronizationTask().run(activity) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Unpaid: none.
        sync()
        // An empty list only counts once the preference key exists. That tells stored-empty apart
        // from not-yet-synced.
        assertEquals(emptyList<Entitlement>(), await { synchronizer.entitlements.takeIf { activity.getSharedPreferences("entitlements", 0).contains("entitlements") } })

        // Three payments: DAY_TICKET for c1 valid for another hour, OLD_PASS for c1 expired an
        // hour ago, and WEEK_TICKET for c2. Only DAY_TICKET belongs to c1 and is still valid.
        stub.pay("c1", "DAY_TICKET", stub.now + hour)
        stub.pay("c1", "OLD_PASS", stub.now - hour)
        stub.pay("c2", "WEEK_TICKET", stub.now + hour)
        sync()
        assertEquals(listOf("DAY_TICKET"), await { synchronizer.entitlements.map { it.product }.takeIf { it.isNotEmpty() } })

        // Server unreachable: the stored entitlements stay.
        stub.stop()
        // synchronize is called directly on a new synchronizer while the stub is stopped.
        runBlocking { EntitlementSynchronizer(activity).synchronize() }
        assertEquals(listOf("DAY_TICKET"), synchronizer.entitlements.map { it.product })
    }
}
