/*
 * Tests location lookups against the HCI stub that HciStubRule runs: a map-area URL template
 * filled from a bounding box, an HTTP error, a nearest-station search, and the parsing of an error
 * frame.
 */
package app.talnolor

import de.talnolor.data.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrlLocationProviderTest {
    @get:Rule
    val hci = HciStubRule()
    private val stub get() = hci.stub
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * A box from 50.0300/10.0500 to 50.0360/10.0600, which the stub compares, in microdegrees,
     * against each station's coordinates.
     */
    private fun areaQuery() = LocationQuery().apply {
        boundingBoxMin = GeoPoint(50.0300, 10.0500)
        boundingBoxMax = GeoPoint(50.0360, 10.0600)
        zoomLevel = 15
    }

    @Test
    fun mapAreaGivesTheStationsInsideTheBox() {
        // Only three stations lie inside the box, so the names are compared as a set.
        val found = UrlLocationProvider(stub.mapAreaTemplate).fetchLocations(context, areaQuery())

        assertEquals(setOf("Talstadt Hauptbahnhof", "Marktplatz", "Theater"), found.map { it.name }.toSet())
    }

    @Test
    fun networkErrorsPropagate() {
        try {
            // The stub has no handler for this path, so its HTTP server answers 404, which has to
            // come back as a NetworkException carrying that code.
            UrlLocationProvider("${stub.baseUrl}/nothing-here").fetchLocations(context, areaQuery())
            fail()
        } catch (e: NetworkException) {
            assertEquals(404, e.code)
        }
    }

    @Test
    fun placeSearchGivesTheNearestStations() {
        val found = GeoPointPlaceSearch(GeoPoint(50.0300, 10.0500), context, 2, 1000).search()

        // Compared as a list, so the order matters: the nearest station comes first.
        assertEquals(listOf("Talstadt Hauptbahnhof", "Marktplatz"), found.map { it.name })
    }

    @Test
    fun errorFramesThrowUnlessIgnored() {
        val result = UrlHciExecutor(context).parseResponse(
            """{"err":"OK","svcResL":[{"meth":"LocMatch","err":"LOCATION","errTxt":"unknown"}]}""".toByteArray()
        )
        // The one frame has err "LOCATION". Passing true skips it and gives an empty result;
        // passing false throws an HciException that carries the frame's err.
        assertTrue(HciLocationParser().parse(result, true).isEmpty())
        try {
            HciLocationParser().parse(result, false)
            fail()
        } catch (e: HciException) {
            assertEquals("LOCATION", e.err)
        }
    }
}
