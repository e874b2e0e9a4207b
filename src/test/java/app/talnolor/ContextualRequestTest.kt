/*
 * Runs a ContextualRequest, built from a LocationRequestFactory, against an HCI stub. It waits on
 * a future for either the names of the found locations or the reported error. The stub's URL is
 * put into MainConfig.instance. tearDown stops the stub and resets that config to an empty one.
 */
package app.talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.hci.HciStubServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ContextualRequestTest {
    private val stub = HciStubServer()

    @After
    fun tearDown() {
        stub.stop()
        MainConfig.instance = MainConfig(ConfigStore.EMPTY)
    }

    /**
     * The listener completes the future once, with names or with the exception. get waits at most
     * 10 seconds and throws TimeoutException if neither arrives.
     */
    private fun run(query: LocationQuery?): Any {
        val factory = LocationRequestFactory(RuntimeEnvironment.getApplication())
        val request = ContextualRequest(factory, RequestOptions.Mode.DEFAULT, 0, true).createRequest(query)
        val outcome = CompletableFuture<Any>()
        request.listener = object : PositionRequest.Listener {
            override fun onResult(locations: List<Location>) { outcome.complete(locations.map { it.name }) }
            override fun onError(error: Exception) { outcome.complete(error) }
        }
        request.start()
        return outcome.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun createdRequestFindsThePlacesOfItsQueryOrReportsAMissingOne() {
        stub.start()
        val url = stub.hciUrl
        // The config answers only the HCI URL key with the stub's URL and returns the default for
        // every other key.
        MainConfig.instance = MainConfig { key, default -> if (key == HciExecutor.HCI_URL_KEY) url else default }

        // A lowercase "rathaus" query yields the single result Rathaus.
        assertEquals(listOf("Rathaus"), run(LocationQuery().apply { location = Location("rathaus") }))
        // A null query is reported as a NullPointerException through onError; createRequest and
        // start do not throw it.
        assertTrue(run(null) is NullPointerException)
    }
}
