/*
 * Starts the mobility stub, gives it one active ride and points the app's e-mobility URL at it. It
 * then walks the app from the drawer's My ride item through the end-ride screen. Each screen fills
 * in only after its load, so every view is reached through await. The outcome is read back from
 * the stub's ride record.
 */
package app.talnolor

import android.content.Context
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import de.talnolor.spf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.mobility.MobilityStubServer

/** From the drawer: the active ride of the mobility stub, ended through its end-ride screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class EmobilRideFragmentTest {
    /**
     * Started as each test instance is built and stopped in tearDown, which runs even when the
     * test fails.
     */
    private val stub = MobilityStubServer().also { it.start() }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun theRideScreenEndsTheActiveRide() {
        val ride = stub.startRide("Pedelec 4", linkedMapOf("P1" to "Station Nord"), "PEDELEC")
        // Committed before the activity is built, so the setting is already stored when the app
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(MobilityService.EMOBIL_URL_KEY, stub.baseUrl).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // The item is found by its title, which relies on the en qualifier;
        // performIdentifierAction acts as if the item were chosen.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "My ride" }.itemId, 0)

        val info = await { activity.findViewById<TextView>(R.id.text_emobil_ride)?.takeIf { it.text.contains("Pedelec 4") } }
        assertEquals("Park Pedelec 4 at a return place and lock it to end the ride.", info.text.toString())
        activity.findViewById<Button>(R.id.button_emobil_ride_end).performClick()
        // The end-ride fragment is a child of one of the activity's fragments, one level down.
        val end = await { (activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is EmobilEndRideFragment } as? EmobilEndRideFragment)?.view }
        // There is one radio button, for the ride's single return place P1.
        val places = await { end.findViewById<RadioGroup>(R.id.list_emobil_return_places).takeIf { it.childCount == 1 } }
        (places.getChildAt(0) as RadioButton).performClick()
        await { end.findViewById<Button>(R.id.button_emobil_end_ride).takeIf { it.isEnabled } }.performClick()
        // The stub records the id of the chosen place, P1.
        assertEquals("P1", await { ride.endedAt })
    }
}
