/*
 * Calls HciLocationProvider.fetchLocations against the HCI stub with a text query and a nearby
 * query, and compares the names found with the stub's station list. The nearby expectation is
 * computed with the stub's own distance function.
 */
package app.talnolor

import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.hci.HciStubServer

@RunWith(RobolectricTestRunner::class)
class HciLocationProviderTest {
    @get:Rule
    val hci = HciStubRule()
    /**
     * These are getters, so the rule's stub and the application are read when a test runs.
     */
    private val stub get() = hci.stub
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun textSearchGivesMatchingStationsStartingMatchesFirst() {
        val query = LocationQuery().apply { location = Location("MARKT") }

        val found = HciLocationProvider().fetchLocations(context, query)

        // Names starting with the text come first, then those containing it elsewhere; the
        // upper-case query still matches mixed-case names.
        assertEquals(listOf("Markthalle", "Marktplatz", "Alter Markt", "Am Markt Süd", "Fischmarkt"), found.map { it.name })
        assertEquals("8000005", found[0].id)
        assertEquals(1, found[0].type)
    }

    @Test
    fun nearbyGivesStationsWithinRadiusNearestFirst() {
        val query = LocationQuery().apply {
            type = 2
            geoPoint = GeoPoint(50.0300, 10.0500)
            accuracy = 500
            maxResults = -1
        }

        val found = HciLocationProvider().fetchLocations(context, query)

        // The query point is given as longitude and latitude in millionths, matching
        // GeoPoint(50.0300, 10.0500). Stations up to 500 away are kept, nearest first.
        val expected = stub.stations.map { it to HciStubServer.distance(10050000, 50030000, it.x, it.y) }
            .filter { it.second <= 500 }.sortedBy { it.second }.map { it.first.name }
        assertEquals(expected, found.map { it.name })
        assertEquals(listOf("Talstadt Hauptbahnhof", "Marktplatz", "Markthalle"), found.take(3).map { it.name })
    }
}
