package app.talnolor

import android.content.Context
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.hci.HciStubServer

/** Runs the HCI stub server during a test and points the app's HCI_URL (and map-area and events URL) settings at it. */
class HciStubRule : ExternalResource() {
    val stub = HciStubServer()

    override fun before() {
        stub.start()
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString(HciExecutor.HCI_URL_KEY, stub.hciUrl)
            .putString("MAP_AREA_URL", stub.mapAreaTemplate).putString("EVENTS_URL", stub.eventsTemplate).commit()
    }

    override fun after() = stub.stop()
}
