/*
 * Checks two ways a connection leaves the app: as fragment arguments holding it as one JSON
 * string, and as a mail text sent through a chooser. The shared connection has a bus leg from
 * 08:05 to 08:15 and then a walk to 08:22. A connection with a section of another type must be
 * refused when building the arguments.
 */
package app.talnolor

import android.content.Intent
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.Stop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailConnectionInvokerTest {
    private val day = DateTime()
    private val a = Location("Hauptbahnhof", 0, 0)
    private val b = Location("Rathaus", 0, 0)
    private val c = Location("Zoo", 0, 0)
    /**
     * Stop times are minutes after midnight, with -1 for the missing side: the first stop has only
     * a departure and the last stop only an arrival.
     */
    private val connection = Connection(listOf(
        JourneySection(Journey("1", "Bus 7", 3, "Zoo", day), Stop(a, -1, 8 * 60 + 5), Stop(b, 8 * 60 + 15, -1)),
        WalkSection(Stop(b, -1, 8 * 60 + 15), Stop(c, 8 * 60 + 22, -1)),
    ), day, "R1")

    @Test
    fun argumentsCarryTheConnectionAsOneJsonStringAndRefuseOtherSections() {
        val fragment = ConnectionArgsBuilder().putConnection(connection).createFragment()
        // The whole connection is stored as one JSON string under this argument key and parsed
        // here with Gson.
        val json = com.google.gson.JsonParser.parseString(fragment.requireArguments().getString("de.talnolor.tariff.TariffListScreen.EXTRA_CONNECTION")).asJsonObject
        assertEquals("Hauptbahnhof", json["depSt"].asJsonObject["name"].asString)
        assertEquals("Zoo", json["arrSt"].asJsonObject["name"].asString)
        assertEquals("R1", json["recKey"].asString)
        // Each section gets a type tag, JNY for the journey and WALK for the walk, in connection
        // order.
        assertEquals(listOf("JNY", "WALK"), json["cs"].asJsonArray.map { it.asJsonObject["type"].asString })
        // The departure at 8 * 60 + 5 = 485 minutes becomes 08:05:00, written as HHmmss.
        assertEquals("080500", json["cs"].asJsonArray[0].asJsonObject["dep"].asJsonObject["dTimeS"].asString)

        // The anonymous Section is neither a journey nor a walk. putConnection must throw
        // IllegalStateException for it.
        val other = Connection(listOf(object : Section(Stop(a, -1, 0), Stop(b, 5, -1)) {}), day)
        assertTrue(runCatching { ConnectionArgsBuilder().putConnection(other) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun mailExportSendsTheConnectionText() {
        val app = RuntimeEnvironment.getApplication()

        // invoke starts a chooser wrapping a send intent.
        MailConnectionInvoker.invoke(app, connection)

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The subject joins the first departure stop and the last arrival stop with " - ".
        assertEquals("Hauptbahnhof - Zoo", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // One line per section: departure time and stop, then the vehicle name or Walk, then
        // arrival time and stop.
        assertTrue(text, text.contains("08:05 Hauptbahnhof - Bus 7 - 08:15 Rathaus\n08:15 Rathaus - Walk - 08:22 Zoo"))
    }
}
