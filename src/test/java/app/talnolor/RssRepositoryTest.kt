/*
 * Exercises RssRepository against the news stub server. A refresh fetches the channel list and
 * feeds, stores their items in the repository's DAO, and reports Loading followed by Loaded or
 * Error through its events LiveData. The tests record the latest state from an observer and spin
 * the main looper until a state other than Loading arrives.
 */
package app.talnolor

import android.content.Context
import de.talnolor.utils.livedata.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RssRepositoryTest {
    @get:Rule
    val rss = RssStubRule()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = RssRepository(RssStore())
    /**
     * Latest state the observer saw; refresh resets it to null first, so a stale result is not
     * taken for the new one.
     */
    private var state: RssLoadState? = null

    private fun refresh(): RssLoadState {
        state = null
        // Lets the previous refresh's thread finish: a refresh asked for while one runs is dropped.
        Thread.sleep(200)
        repository.refreshRss(context)
        // Waits past Loading to the refresh's outcome.
        rss.awaitMain { state.let { it != null && it != RssLoadState.Loading } }
        // awaitMain returns after its 10 s limit even without a state, and the !! then fails the
        // test.
        return state!!
    }

    @Test
    fun refreshDownloadsAndStoresTheFeedsItemsWithPictures() {
        repository.events.observeForever { event: Event<RssLoadState> -> state = event.peek() }
        val loaded = refresh() as RssLoadState.Loaded
        val stored = repository.rssDao.getFeed("news")!!
        assertEquals("City news", stored.channel.name)
        assertEquals(listOf("news-1", "news-2", "news-3"), stored.items.map { it.id }.sorted())
        // Compared as sets, because the stored order and the loaded order may differ.
        assertEquals(stored.items.map { it.id }.toSet(), loaded.feeds.single().items.map { it.id }.toSet())
        // news-3 carries a picture, and its content is stored with the item.
        assertTrue(stored.items.single { it.id == "news-3" }.image!!.hasContent())
    }

    @Test
    fun failuresAndRefreshesDuringARefresh() {
        repository.events.observeForever { event: Event<RssLoadState> -> state = event.peek() }
        repository.refreshRss(context)
        // Asked for while the first refresh runs, so it is dropped and the channel list is fetched
        // once.
        repository.refreshRss(context)
        rss.awaitMain { state is RssLoadState.Loaded }
        assertEquals(1, rss.stub.channelListRequests)

        // The feed fails: its stored items stand in.
        rss.stub.failingPrefix = "/feeds/"
        // Failing only paths under /feeds/ leaves the channel list reachable, and the three items
        // stored by the first refresh are returned.
        assertEquals(3, (refresh() as RssLoadState.Loaded).feeds.single().items.size)

        // Every path fails now, the channel list included, so the outcome is an Error.
        rss.stub.failingPrefix = "/"
        assertTrue(refresh() is RssLoadState.Error)

        context.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().remove("RSS_CHANNEL_LIST_URL").commit()
        // Without a channel list URL the refresh ends in an Error carrying its own message.
        assertEquals("No news feed is configured.", (refresh() as RssLoadState.Error).message)
    }
}
