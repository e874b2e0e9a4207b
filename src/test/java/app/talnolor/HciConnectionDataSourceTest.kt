/*
 * Runs HciConnectionDataSource against the HCI stub that HciStubRule starts for each test, using
 * requests between stub stations on today's date. Results are checked through departure minutes
 * and one text per journey section. The tests cover the first search and scrolling both ways, a
 * change between two lines with a partial search, and reconstruction on another day or from the
 * key alone. They also cover the error codes of failed calls and the online status read from the
 * shadow ConnectivityManager.
 */
package app.talnolor

import android.net.ConnectivityManager
import de.talnolor.data.Location
import de.talnolor.utils.Result
import de.talnolor.utils.getOrThrow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class HciConnectionDataSourceTest {
    @get:Rule
    val hci = HciStubRule()
    private val context = RuntimeEnvironment.getApplication()
    private val source = HciConnectionDataSource(context)
    /**
     * Today, so request times and reconstruction keys share one date.
     */
    private val day = LocalDate.now()

    /**
     * Builds a Location from the stub station's name, coordinates and id.
     */
    private fun station(id: String) = hci.stub.stations.first { it.id == id }.let { Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") }
    /**
     * The local time on day is converted to epoch milliseconds in the system zone.
     */
    private fun request(from: String, to: String, hour: Int, minute: Int) =
        ConnectionRequest(station(from), station(to), DateTime(day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
    /**
     * Times are minutes after midnight, as the asserted values show: 480 is 08:00.
     */
    private fun ScrollableConnection.departures() = (0 until connectionCount).map { this[it].departure.departureTime }
    private fun Section.text() = "${(this as JourneySection).journey.name} ${departure.location.name} ${departure.departureTime} - ${arrival.location.name} ${arrival.arrivalTime}"

    @Test
    fun searchScrollsBothWays() = runBlocking {
        // U1 leaves Talstadt Hauptbahnhof 10 minutes after its start, every 10 minutes, and reaches Universität 7 minutes later.
        val found = source.search(request("8000001", "8000008", 7, 58)).getOrThrow() as ScrollableConnection
        // 07:58 is minute 478. The first U1 departure after it is 480, then one every 10 minutes,
        // for four connections.
        assertEquals(listOf(480, 490, 500, 510), found.departures())
        assertEquals("U1 Talstadt Hauptbahnhof 480 - Universität 487", found[0].getSection(0).text())

        val later = source.scrollForward(found).getOrThrow() as ScrollableConnection
        assertEquals(listOf(480, 490, 500, 510, 520, 530, 540, 550), later.departures())
        // Scrolling returns a new result; the first one still holds its four connections.
        assertEquals(4, found.connectionCount)
        val earlier = source.scrollBackward(later).getOrThrow() as ScrollableConnection
        // Scrolling backward adds the four earlier departures, 440 to 470, before 480.
        assertEquals(listOf(440, 450, 460, 470, 480), earlier.departures().take(5))
    }

    @Test
    fun changesAtSharedStationsAndPartialSearch() = runBlocking {
        // Hafen to Universität: Tram 2 (every 15 minutes from 05:15) to Rathaus, then U1 from there.
        val connection = source.search(request("8000016", "8000008", 8, 0)).getOrThrow()[0]
        assertEquals(2, connection.sectionCount)
        assertEquals("Tram 2 Hafen 485 - Rathaus 492", connection.getSection(0).text())
        // The change at Rathaus takes one minute: Tram 2 arrives at 492 and the U1 leaves at 493.
        assertEquals("U1 Rathaus 493 - Universität 497", connection.getSection(1).text())

        val rest = source.partialSearchForward(null, connection, 1, 0).getOrThrow()
        // The rest found is the next U1, 10 minutes after the one in the connection: 503 instead
        // of 493.
        assertEquals("U1 Rathaus 503 - Universität 507", rest.getSection(0).text())
    }

    @Test
    fun reconstruction() = runBlocking {
        val connection = source.search(request("8000016", "8000008", 8, 0)).getOrThrow()[0]
        // Midnight at the start of tomorrow in the system zone.
        val nextDay = DateTime(day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
        val rebuilt = source.reconstructFromKey(connection, nextDay, null).getOrThrow()
        assertEquals(nextDay.fields.millis, rebuilt.date.fields.millis)
        // The rebuilt connection takes the given day but keeps the same lines, stations and
        // minutes in both sections.
        assertEquals(listOf(0, 1).map { connection.getSection(it).text() }, listOf(0, 1).map { rebuilt.getSection(it).text() })

        // A request with only the connection's key gets its ends from the reconstruction.
        val byKey = ConnectionRequest.fromReconstructionKey(connection.reconstructionKey).apply { date = request("8000016", "8000008", 8, 0).date }
        val group = source.search(byKey).getOrThrow()
        assertEquals("Hafen", group.request.origin!!.name)
        assertEquals("Universität", group[0].arrival.location.name)
    }

    @Test
    fun failures() = runBlocking {
        val unknown = ConnectionRequest(Location("A=1@O=Nowhere@X=0@Y=0@L=1@"), station("8000008"))
        val error = ((source.search(unknown) as Result.Failure).exception as ConnectionException).error
        // An id the stub has no station for fails with CGI_FAIL and the text LOCATION.
        assertEquals(ConnectionError.ErrorCode.CGI_FAIL to "LOCATION", error.errorCode to error.errorText)

        // A hand-made key carrying today's date in yyyyMMdd form, which the stub cannot resolve.
        val broken = Connection(emptyList(), reconstructionKey = "U1|0|9999|${day.format(DateTimeFormatter.BASIC_ISO_DATE)}|0|3")
        assertTrue((source.reconstructFromKey(broken, null, null) as Result.Failure).exception is ConnectionException)

        val noScroll = ScrollableConnection(unknown, emptyList(), null, null)
        val scroll = ((source.scrollForward(noScroll) as Result.Failure).exception as ConnectionException).error
        // A scrollable result built with null in both of its last places cannot be scrolled
        // forward.
        assertEquals(ConnectionError.ErrorCode.SCROLL_NOT_POSSIBLE, scroll.errorCode)
    }

    @Test
    fun onlineStatus() {
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Available but not connected counts as offline; the next call, made while connected,
        // gives NONE.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, false))
        assertEquals(ConnectionError.ErrorCode.DEVICE_OFFLINE, source.getOnlineStatus(ConnectionRequest()).errorCode)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true))
        assertEquals(ConnectionError.ErrorCode.NONE, source.getOnlineStatus(ConnectionRequest()).errorCode)
    }
}
