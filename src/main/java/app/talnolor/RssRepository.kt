/*
 * Loads RSS channels and their feeds on a private thread and reports progress as one-shot LiveData
 * events. refreshRss fetches a configured channel list and parses it with one of two parsers. It
 * then downloads each channel through loadChannel, saves the results under the shared lock, and
 * fills gaps from stored feeds before posting Loaded. The feed save and push-state updates share
 * one lock, so they never overlap. Images are fetched separately by loadImage, and one
 * process-wide instance is reached through the companion.
 */
package app.talnolor

import android.content.Context

import androidx.lifecycle.LiveData

import androidx.lifecycle.MutableLiveData
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssItem
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.concurrency.runLocking
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.postEvent

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class RssRepository(val rssDao: RssDao) {

    /**
     * One thread and a SynchronousQueue leave no room to wait. A launch submitted while a refresh
     * still holds the thread is dropped by RssRejectionPolicy, so an overlapping refreshRss call
     * is ignored, not queued.
     */
    private val executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
        SynchronousQueue<Runnable>(), RssRejectionPolicy())
    private val scope = CoroutineScope(executor.asCoroutineDispatcher())
    private val lock = ReentrantLock()

    private val mutableEvents = MutableLiveData<Event<RssLoadState>>()
    val events: LiveData<Event<RssLoadState>> = mutableEvents

    /**
     * Prefers the large image URL over the normal one. With a null item or neither URL set,
     * nothing is downloaded and onLoaded is never called.
     */
    fun loadImage(
        item: RssImageSource?,
        context: Context,
        onLoaded: (ByteArray) -> Unit,
    ) {
        if (item == null) {
            return
        }
        val url = item.largeImageUrl ?: item.imageUrl
        if (url != null) {
            ImageDownloadTask(
                context, RssImageCallback(item, onLoaded), false,
                context.resources.getDimensionPixelSize(R.dimen.haf_rss_image_max_download_width),
                context.resources.getDimensionPixelSize(R.dimen.haf_rss_image_max_download_height)
            ).execute(url)
        }
    }

    /**
     * Writes through the DAO of the repository passed in, which need not be this instance.
     */
    fun saveItems(repository: RssRepository, list: List<RssItem>) {
        repository.rssDao.updateItems(*list.toTypedArray())
    }

    fun replaceChannelItems(repository: RssRepository, feed: RssFeedItem) {
        repository.rssDao.insertChannel(feed.channel)
        repository.rssDao.insertItems(*feed.items.toTypedArray())
    }

    /**
     * Posts Loading first, then exactly one of Error, Cancelled or Loaded on each path the code
     * handles.
     */
    fun refreshRss(context: Context) {
        scope.launch {
            postEvent(mutableEvents, RssLoadState.Loading)
            val session = HttpRequestTask(context)

            val config = MainConfig.instance.properties
            // Without the RSS_CHANNEL_LIST_URL property, no request is made and a no-URL error is
            // posted.
            val configuredUrl = config.getString("RSS_CHANNEL_LIST_URL", null)
            val channelListUrl = if (configuredUrl == null) {
                null
            } else {
                UrlFormatter.format(context, configuredUrl)
            }
            if (channelListUrl == null) {
                postEvent(mutableEvents, RssLoadState.Error(context.getString(R.string.haf_error_rss_no_url), null, true))
                return@launch
            }

            var data: ByteArray? = null
            try {
                // A NetworkException from the POST counts as cancellation when the session was
                // cancelled. Otherwise it becomes a formatted user-facing error.
                data = session.execute(channelListUrl, null, TalnolorDataTypes.HttpMethod.POST)
            } catch (error: NetworkException) {
                session.isCancelled
                error.stackTraceToString()
                if (session.isCancelled) {
                    postEvent(mutableEvents, RssLoadState.Cancelled)
                    return@launch
                }
                val sequence = ErrorMessageFormatter.formatErrorForOutput(context, error)
                postEvent(mutableEvents, RssLoadState.Error(sequence, null, true))
                return@launch
            }

            // Try the primary channel list format first, then fall back to the XML handler
            var list: ArrayList<RssChannel>? = ArrayList()
            // Both parsers append into the same list. The XML handler reports failure through
            // hasError, which is rethrown so that it also ends in the inner catch, where list
            // becomes null and the loop below is skipped.
            try {
                val parser = ChannelListParser(list!!)
                parser.parse(data!!)
            } catch (ex: Exception) {
                "loadChannelsWithoutContent: " + ex.stackTraceToString()
                try {
                    val handler = ChannelListXmlHandler(list!!)
                    val parser = XmlParser(handler)
                    parser.parse(data!!)
                    if (handler.hasError) {
                        throw Exception()
                    }
                } catch (e: Exception) {
                    "loadChannelsWithoutContent: " + ex.stackTraceToString()
                    if (session.isCancelled) {
                        postEvent(mutableEvents, RssLoadState.Cancelled)
                        list = null
                    } else {
                        postEvent(mutableEvents, RssLoadState.Error(context.getString(R.string.haf_error_rss_parse_error), null, true))
                        list = null
                    }
                }
            }
            list?.size

            list?.let { list ->

                val feeds = ArrayList<RssFeedItem>()
                var i = 0
                // Channels load one at a time, and a channel whose loadChannel returns null is
                // skipped. Past the end, the gathered feeds are saved under the lock, and stored
                // feeds are added for skipped channels. Example: with A, B, C where B fails, A and
                // C are saved, then B's stored feed is appended, so Loaded holds A, C, B. An empty
                // channel list runs the save with no feeds and posts Loaded with an empty list.
                while (true) {
                    if (i >= list!!.size) {
                        runLocking(lock, SaveFeedsTask(feeds, this@RssRepository, list, context))
                        // Fall back to stored feeds for channels that could not be loaded
                        for (channel in list) {
                            var found = false
                            if (!feeds.isEmpty()) {
                                val iterator = feeds.iterator()
                                while (iterator.hasNext()) {
                                    if ((iterator.next() as RssFeedItem).channel.id == channel.id) {
                                        found = true
                                        break
                                    }
                                }
                            }
                            if (!found) {
                                // A failed lookup of a stored feed is ignored, so one channel
                                // cannot stop the Loaded event.
                                try {
                                    val feed = rssDao.getFeed(channel.id)
                                    if (feed != null) {
                                        feeds.add(feed)
                                    }
                                } catch (exception: Exception) {
                                    exception.message
                                    exception.stackTraceToString()
                                }
                            }
                        }
                        feeds.size
                        postEvent(mutableEvents, RssLoadState.Loaded(feeds))
                        break
                    }
                    val channel = (list!!.get(i) as RssChannel)
                    // Cancelling ends the loop without running the save for feeds gathered so far.
                    if (session.isCancelled) {
                        postEvent(mutableEvents, RssLoadState.Cancelled)
                        break
                    }
                    val feed = loadChannel(context, channel)
                    if (feed == null) {
                        i++
                        continue
                    }
                    feeds.add(feed)
                    i++
                }
            }
        }
    }

    /**
     * Returns null on any exception, including a parsed feed with an empty channel name. Items
     * whose isEmpty is true are dropped before the feed is returned.
     */
    fun loadChannel(context: Context, channel: RssChannel): RssFeedItem? {
        return try {
            val data = HttpRequestTask(context).execute(UrlFormatter.format(context, channel.url), null, TalnolorDataTypes.HttpMethod.GET)
            val calendar = DateTime()
            val feed = RssFeedItem(channel, emptyList())
            val parser = XmlParser(RssFeedHandler(calendar, feed))
            parser.parse(data)
            if (feed.channel.name.isEmpty()) throw Exception()
            val list = ArrayList<RssItem>()
            for (item in feed.items) {
                if (!item.isEmpty()) {
                    list.add(item)
                }
            }
            feed.items = list
            feed
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * An empty pushId also clears the channel's push state, and both writes happen under the lock.
     */
    fun updatePushState(channelId: String, pushId: String) {
        runLocking(lock) {
            rssDao.updatePushId(channelId, pushId)
            if (pushId.isEmpty()) {
                rssDao.clearPushState(channelId)
            }
        }
    }

    companion object {
        @Volatile
        private lateinit var instance: RssRepository

        @JvmStatic
        fun getInstance(): RssRepository {
            return instance
        }

        /** Makes [repository] the app's one, as the app's start does. */
        @JvmStatic
        fun setInstance(repository: RssRepository) {
            instance = repository
        }
    }
}
