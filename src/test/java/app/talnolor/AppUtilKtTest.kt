/*
 * Checks fetchLocations, sendLocation and MapLayer conversion against the HCI stub server. Before
 * each test the stub is started and MainConfig.instance is pointed at its URL; after each test the
 * stub is stopped and the config is reset. Every error a call reports through the listener is
 * collected in errors, so a test can assert exactly which codes arrived and in what order. Calling
 * config() with no pairs leaves the HCI URL unset, which is how the failure cases are produced.
 */
package app.talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.data.MapLayer
import de.talnolor.hci.model.HCICommon
import de.talnolor.hci.model.HCIMapLayerExt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.hci.HciStubServer
import java.util.Hashtable

@RunWith(RobolectricTestRunner::class)
class AppUtilKtTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets a running stub.
     */
    private val stub = HciStubServer()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Error codes in the order the listener received them; tests compare the whole list, so an
     * unexpected extra report fails them.
     */
    private val errors = ArrayList<ConnectionError.ErrorCode>()
    private val callback = object : CancellableListener {
        override fun onCancel() {}
        override fun deliver(error: ConnectionError) { errors.add(error.errorCode) }
        override fun reset() {}
    }

    @Before
    fun setUp() {
        stub.start()
        config(HciExecutor.HCI_URL_KEY to stub.hciUrl)
    }

    @After
    fun tearDown() {
        stub.stop()
        // MainConfig.instance is shared state, so it is put back to an empty config here;
        // otherwise one test's keys would leak into the next.
        MainConfig.instance = MainConfig(ConfigStore.EMPTY)
    }

    private fun config(vararg values: Pair<String, String>) {
        // A key not among values falls back to the caller's default, so config() with no pairs
        // gives defaults for every key, the HCI URL included.
        MainConfig.instance = MainConfig { key, default -> values.toMap()[key] ?: default }
    }

    /** Cancelled, and its request fails the way a cancelled request does. */
    private val cancelledRequester = object : HttpRequester {
        // Every request throws; with isCancelled true, the tests below expect this to end quietly,
        // with nothing delivered to the listener.
        override fun request(url: String, headers: Hashtable<String, String>?): ByteArray? = throw NetworkException(-1, "cancel", url)
        override fun cancel() {}
        override val isCancelled = true
    }

    @Test
    fun fetchLocationsGivesTheMatchingStations() {
        // With maxLoc 2, the stub's matches for "Markt" are expected to be exactly these two
        // stations, in this order.
        val found = fetchLocations(context, mapOf("name" to "Markt", "maxLoc" to 2), HttpRequestTask(context), callback)

        assertEquals(listOf("Markthalle", "Marktplatz"), found.map { it.location.name })
        // Empty parameters give an empty list and, as the next line checks, no error report.
        assertTrue(fetchLocations(context, emptyMap<String, Any>(), HttpRequestTask(context), callback).isEmpty())
        assertTrue(errors.isEmpty())
    }

    @Test
    fun fetchLocationsTellsFailuresButNotCancellations() {
        assertTrue(fetchLocations(context, mapOf("name" to "Markt"), cancelledRequester, callback).isEmpty())
        assertTrue(errors.isEmpty())

        // Without an HCI URL the request cannot reach a server, and the listener gets CGI_FAIL
        // exactly once.
        config()
        assertTrue(fetchLocations(context, mapOf("name" to "Markt"), HttpRequestTask(context), callback).isEmpty())
        assertEquals(listOf(ConnectionError.ErrorCode.CGI_FAIL), errors)
    }

    @Test
    fun sendLocationCompletesTheLocationFromTheServer() {
        val location = Location("Marktplatz").apply { refine = true }

        // The location object passed in is completed in place: id, type and coordinates are
        // filled, and refine is cleared.
        assertTrue(sendLocation(context, location, HttpRequestTask(context), callback))

        assertEquals("8000002", location.id)
        assertEquals(1, location.type)
        assertEquals(10052000 to 50033000, location.x to location.y)
        assertFalse(location.refine)
        assertTrue(sendLocation(context, Location("Nirgendwo"), HttpRequestTask(context), callback))
        // The first, successful call still reports NONE. The unknown name returns true but reports
        // RESPONSE_EMPTY.
        assertEquals(listOf(ConnectionError.ErrorCode.NONE, ConnectionError.ErrorCode.RESPONSE_EMPTY), errors)
    }

    @Test
    fun sendLocationFailsQuietlyWhenCancelledOrSkippedAndTellsOtherFailures() {
        assertFalse(sendLocation(context, Location("Marktplatz"), cancelledRequester, callback))
        // A null location returns false without reporting anything.
        assertFalse(sendLocation(context, null, HttpRequestTask(context), callback))
        // The URL stays valid here; only SKIP_SERVER_REQUESTS makes the call return false, and it
        // does so silently.
        config(HciExecutor.HCI_URL_KEY to stub.hciUrl, "SKIP_SERVER_REQUESTS" to "true")
        assertFalse(sendLocation(context, Location("Marktplatz"), HttpRequestTask(context), callback))
        assertTrue(errors.isEmpty())

        config()
        assertFalse(sendLocation(context, Location("Marktplatz"), HttpRequestTask(context), callback))
        assertEquals(listOf(ConnectionError.ErrorCode.CGI_FAIL), errors)
    }

    @Test
    fun mapLayerTakesItsLayerAndIconFromTheCommonData() {
        val common = HciJson.decode(
            """{"icoL":[{"res":"a"},{"res":"map"}],"mapLayerL":[{"id":"L0"},{"id":"osm","url":"https://{s}.tiles/{z}/{x}/{y}.png",
              "subd":["a","b"],"icoX":1,"lbl":"Streets","attrb":"(c) OSM","opacity":-1,"zoomMin":3,"zoomMax":-1,
              "initBBox":{"llCrd":{"x":10000000,"y":50000000},"urCrd":{"x":10100000,"y":50050000}}}]}""",
            HCICommon::class.java
        )
        // mapLayX 1 selects mapLayerL[1] ("osm"), and that entry's icoX 1 selects icoL[1], so the
        // icon is "map".
        val ext = HciJson.decode("""{"mapLayX":1,"show":true}""", HCIMapLayerExt::class.java)

        val layer = ext.toMapLayer(common)!!
        // The {s} placeholder becomes {host} and the subdomain list is joined as "a,b".
        // initialArea is nulled in the copy and checked on its own below.
        assertEquals(
            MapLayer("osm", "https://{host}.tiles/{z}/{x}/{y}.png", "a,b", "Streets", "map", "(c) OSM", true, false, null, 3, null, null, null),
            layer.copy(initialArea = null)
        )
        val area = layer.initialArea!!
        // Each HCI coordinate is read as y → latitudeE6 and x → longitudeE6, so the lower-left
        // corner becomes latitude 50000000, longitude 10000000.
        assertEquals(listOf(50000000, 10000000, 50050000, 10100000),
            listOf(area.lowerLeft.latitudeE6, area.lowerLeft.longitudeE6, area.upperRight.latitudeE6, area.upperRight.longitudeE6))
        // L0 has neither subd nor icoX, so both subdomains and icon stay null.
        val first = HciJson.decode("""{"mapLayX":0}""", HCIMapLayerExt::class.java).toMapLayer(common)!!
        assertEquals(listOf(null, null), listOf(first.subdomains, first.icon))
        // Index 2 is past the two-entry layer list, so the result is null rather than an
        // exception.
        assertNull(HciJson.decode("""{"mapLayX":2}""", HCIMapLayerExt::class.java).toMapLayer(common))
    }
}
