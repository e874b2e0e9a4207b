/*
 * Tests the RSS home module against the feed stub run by RssStubRule. The module that MainActivity
 * places in the home list must show channel "news" newest first. Its adapter must report inserts
 * at mirrored positions in a right-to-left layout. When a fetch fails, the module must show an
 * error text and must not refresh again until its interval has passed.
 */
package de.talnolor.home.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.talnolor.MainActivity
import app.talnolor.ResourceConfigStore
import app.talnolor.RssFeedItem
import app.talnolor.RssStubRule
import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssItem
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeModuleRssViewTest {
    @get:Rule
    val rss = RssStubRule()

    @Before
    fun showNewsChannel() {
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("HOME_MODULE_RSS_CHANNEL_ID", "news").putString("HOME_MODULE_RSS_REFRESH_INTERVAL", "15").commit()
    }

    /**
     * Starts MainActivity through setup and visible, then picks the one HomeModuleRssView among
     * the home modules; single() fails if there is none or more than one.
     */
    private fun startNewsModule(): HomeModuleRssView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val modules = activity.findViewById<android.view.ViewGroup>(R.id.home_modules)
        return (0 until modules.childCount).map { modules.getChildAt(it) }.filterIsInstance<HomeModuleRssView>().single()
    }

    @Test
    fun homeScreenShowsTheFeedsItemsNewestFirst() {
        val news = startNewsModule()
        // Waits until the fetched feed has reached the adapter.
        rss.awaitMain { news.adapter.itemCount == 3 }
        assertEquals("City news", news.findViewById<TextView>(R.id.home_module_caption).text.toString())
        assertEquals(listOf("Tram line 4 runs again", "New timetable from June", "Night buses at the weekend"), news.adapter.items.map { it.title })
        assertEquals("Tram line 4 runs again", news.findViewById<TextView>(R.id.news_item_title).text.toString())
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    fun rightToLeftFeedChangesNameTheShownPositions() {
        // In the ar-ldrtl configuration, the adapter is tested on its own, without a network.
        val adapter = HomeModuleRssAdapter(RuntimeEnvironment.getApplication())
        // The last argument is the item's date; a larger value is newer.
        fun item(title: String, date: Long) = RssItem(title, "news", title, null, null, date)
        val channel = RssChannel("news", "", "News")
        // The first feed gives two items, so the observer registered below sees only the change
        // caused by the second feed.
        adapter.submitFeed(RssFeedItem(channel, mutableListOf(item("a", 2), item("b", 1))))
        val inserted = ArrayList<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        adapter.submitFeed(RssFeedItem(channel, mutableListOf(item("c", 3), item("a", 2), item("b", 1))))
        // Item "c" is new and newest, so in the list it sits at index 0. In right-to-left order
        // that index is reported as 3 - 1 - 0 = 2.
        assertEquals(listOf(2), inserted)
    }

    @Test
    fun failedFetchShowsErrorAndRefreshWaitsForItsInterval() {
        // Makes the stub's feed requests fail, so the module shows its error text.
        rss.stub.failingPrefix = "/"
        val news = startNewsModule()
        val error = news.findViewById<TextView>(R.id.home_module_error_text)
        rss.awaitMain { error.visibility == View.VISIBLE }
        assertEquals("The news could not be loaded.", error.text.toString())

        val refreshed = news.lastRefreshTime
        // Called right after a refresh, this leaves lastRefreshTime unchanged.
        news.refreshIfStale()
        assertEquals(refreshed, news.lastRefreshTime)
        // Moving the last refresh back by the full 15 minutes makes it stale, so the next call
        // refreshes and stores a new time.
        news.lastRefreshTime -= 15 * 60_000
        news.refreshIfStale()
        assertNotEquals(refreshed - 15 * 60_000, news.lastRefreshTime)
    }
}
