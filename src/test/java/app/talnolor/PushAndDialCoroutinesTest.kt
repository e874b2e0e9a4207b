/*
 * The first test serves /subscriptions/pause from a local HttpServer on a free port and stores its
 * address as the push server URL. It then calls pauseSubscriptions twice: once with the
 * registration id the server accepts and once with one it rejects, recording the CompletionTask
 * callbacks. The second test pushes a DialRequestScreen and runs dialRequestLoading for a request
 * between two stub stations. It checks the stored history, the result screen shown and the loading
 * view's visibility.
 */
package app.talnolor

import android.content.Context
import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PushAndDialCoroutinesTest {
    @get:Rule
    val hci = HciStubRule()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pauseReportsTheSubscriptionsStateOrFailure() = runBlocking {
        // Port 0 lets the system choose a free port, which is read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/subscriptions/pause") { ex ->
            val sent = String(ex.requestBody.readBytes()) + ex.requestURI.rawQuery
            val ok = sent.contains("id=reg1")
            val body = """{"abo1":true,"abo2":false}""".toByteArray()
            // Only requests carrying id=reg1 get 200. Every other request gets 500 with the same
            // JSON body.
            ex.sendResponseHeaders(if (ok) 200 else 500, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        context.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("PUSH_SERVER_URL", "http://127.0.0.1:${server.address.port}").commit()
        val events = ArrayList<String>()
        val task = object : CompletionTask {
            override fun onStart() { events += "start" }
            override fun onSuccess(result: Boolean?) { events += "success $result" }
            override fun onFailure() { events += "failure" }
        }
        try {
            // coroutineScope returns only after every coroutine started inside it has finished, so
            // all callbacks of one call are recorded before the next call begins.
            coroutineScope { pauseSubscriptions(task, PushPauseManager(context, "reg1", "abo1"), true) }
            coroutineScope { pauseSubscriptions(task, PushPauseManager(context, "other", "abo1"), true) }
        } finally {
            server.stop(0)
        }
        // The expected "success true" matches abo1's entry in the JSON. The rejected call reports
        // start and then failure, with no result.
        assertEquals(listOf("start", "success true", "start", "failure"), events)
    }

    @Test
    fun dialRequestStoresHistoryShowsResultAndHidesLoadingView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = DialRequestScreen()
        activity.screenNavigation.push(screen)
        shadowOf(Looper.getMainLooper()).idle()
        // Builds a Location from a stub station's name, coordinates and id, in the string form
        // Location's constructor takes; first throws if the id is unknown.
        val station = { id: String -> hci.stub.stations.first { it.id == id }.let { de.talnolor.data.Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") } }
        // The departure time is set two minutes ahead of the current time.
        val date = DateTime().apply { addMinutes(2) }
        val request = ConnectionRequest(station("8000001"), station("8000008"), date)
        val viewModel = screen.getViewModel()
        viewModel.requestState.params.value = request
        // The loading view starts hidden and must not be visible once the request has finished.
        val loading = View(activity).apply { visibility = View.GONE }

        // runBlocking with coroutineScope waits until dialRequestLoading and anything it launched
        // have finished; the looper is idled afterwards for the navigation.
        runBlocking { coroutineScope { dialRequestLoading(screen, request, loading) } }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(request), viewModel.history)
        assertTrue(activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) is DialResultScreen)
        assertTrue(loading.visibility != View.VISIBLE)
    }
}
