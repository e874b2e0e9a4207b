/*
 * Runs HttpRequestTask against a local JDK HttpServer whose handlers redirect, echo and record,
 * answer 404, redirect through another host name, or hang until released. Each test sets the
 * global MainConfig through configure. tearDown releases any hanging handler, stops the server and
 * puts an empty MainConfig back, so no setting carries into the next test.
 */
package app.talnolor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpRequestTaskTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Filled by handlers on server threads and read after the request has returned.
     */
    private val seen = mutableListOf<String>()
    /**
     * Holds /slow until tearDown counts it down or 10 seconds pass.
     */
    private val release = CountDownLatch(1)

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/old") { ex -> ex.responseHeaders.add("Location", "/new"); reply(ex, 302, "") }
        server.createContext("/new") { ex -> record(ex); reply(ex, 200, "moved here") }
        server.createContext("/echo") { ex -> record(ex); reply(ex, 200, "ok") }
        server.createContext("/missing") { ex -> reply(ex, 404, "no") }
        // Points to localhost rather than 127.0.0.1. The chain /away, /old, /new therefore ends on
        // a host name that BASE_AUTH_URL does not match.
        server.createContext("/away") { ex -> ex.responseHeaders.add("Location", "http://localhost:${server.address.port}/old"); reply(ex, 302, "") }
        server.createContext("/slow") { ex -> release.await(10, TimeUnit.SECONDS); reply(ex, 200, "late") }
        // A thread pool, so a blocked /slow handler does not hold up other requests.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() {
        release.countDown()
        server.stop(0)
        MainConfig.instance = MainConfig(ConfigStore.EMPTY)
    }

    private fun record(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        seen += "${ex.requestMethod} ${ex.requestURI} auth=${ex.requestHeaders.getFirst("Authorization")} body=$body"
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        // A length of -1 sends the headers with no body.
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        ex.close()
    }

    private fun configure(vararg values: Pair<String, String>) {
        val map = mapOf(*values)
        // Unknown keys fall back to the default the caller passes.
        MainConfig.instance = MainConfig { key, default -> map[key] ?: default }
    }

    private fun task() = HttpRequestTask(RuntimeEnvironment.getApplication())

    @Test
    fun postMovesGetParamsIntoUrlAndSendsBasicAuth() {
        configure("GETPARAMS" to "a, b", "BASE_AUTH_URL" to "127.0.0.1", "BASE_AUTH_USER" to "u", "BASE_AUTH_PW" to "p")

        val body = task().request("$base/echo?a=1&c=2&b", null)

        assertEquals("ok", String(body!!))
        val auth = "Basic " + Base64.getEncoder().encodeToString("u:p".toByteArray())
        // a is listed and stays in the URL, and b is listed and stays without a value. c is not
        // listed, so it moves to the POST body. The host matches BASE_AUTH_URL, so the
        // Authorization header carries the Base64 of u:p.
        assertEquals(listOf("POST /echo?a=1&b auth=$auth body=c=2"), seen)
    }

    @Test
    fun followsRedirectsAndSendsNoCredentialsToAnotherHost() {
        configure("BASE_AUTH_URL" to "127.0.0.1", "BASE_AUTH_USER" to "u", "BASE_AUTH_PW" to "p")

        val body = task().execute("$base/away", null, TalnolorDataTypes.HttpMethod.GET)

        assertEquals("moved here", String(body!!))
        // Only /new is recorded. It was reached through localhost and carries no Authorization
        // header.
        assertEquals(listOf("GET /new auth=null body="), seen)
    }

    @Test
    fun errorStatusBecomesNetworkExceptionWithThatCodeAndTheNextRequestStillAnswers() {
        val task = task()
        try {
            task.execute("$base/missing", null, TalnolorDataTypes.HttpMethod.GET)
            fail()
        } catch (e: NetworkException) {
            assertEquals(404, e.code)
        }
        // The same task still answers a request after the failure.
        assertEquals("ok", String(task.execute("$base/echo", null, TalnolorDataTypes.HttpMethod.GET)!!))
    }

    @Test
    fun cancelEndsAWaitingRequest() {
        val task = task()
        // Cancels from another thread while execute is blocked on /slow.
        Thread { Thread.sleep(300); task.cancel() }.start()
        try {
            task.execute("$base/slow", null, TalnolorDataTypes.HttpMethod.GET)
            fail()
        } catch (e: NetworkException) {
            assertEquals(TalnolorDataTypes.NetworkStatuscodes.ERROR_KILLME.value(), e.code)
            assertTrue(task.isCancelled)
        }
    }
}
