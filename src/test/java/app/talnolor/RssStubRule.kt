package app.talnolor

import android.content.Context
import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.rss.RssStubServer

/** Runs the news stub server during a test and points the app's RSS_CHANNEL_LIST_URL setting at it. */
class RssStubRule : ExternalResource() {
    val stub = RssStubServer()

    override fun before() {
        stub.start()
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("RSS_CHANNEL_LIST_URL", stub.channelListUrl).commit()
    }

    override fun after() = stub.stop()

    /** Runs the main looper until [done] holds (the news load on their own thread), for at most 10 s. */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }
}
