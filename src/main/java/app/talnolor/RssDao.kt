package app.talnolor

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update

/** Where the news channels and their items are stored. */
interface RssDao {
    /** Stores [channel], replacing a stored one of its id together with that one's items. */
    fun insertChannel(channel: RssChannel)

    /** Stores [items] under their channels (which must be stored), replacing those of the same id. */
    fun insertItems(vararg items: RssItem)

    /** Replaces the stored items of the same ids; items not stored are left out. */
    fun updateItems(vararg items: RssItem)

    fun getFeed(channelId: String): RssFeedItem?

    /** The channel's feed, now and after each change of it, while the channel is stored. */
    fun channelFeed(channelId: String): Flow<RssFeedItem>

    fun updatePushId(channelId: String, pushId: String)

    /** Ends the channel's push subscription: it has no push id any more. */
    fun clearPushState(channelId: String)

    /** The newest stored item of all channels (null while none is stored), now and after each change. */
    fun latestItem(): LiveData<RssItem?>
}

/** The app's [RssDao]: the channels and items are kept in memory for the app's run. */
class RssStore : RssDao {
    private class Stored(val channel: RssChannel, val items: Map<String, RssItem>)

    private val channels = MutableStateFlow<Map<String, Stored>>(emptyMap())

    override fun insertChannel(channel: RssChannel) =
        channels.update { it + (channel.id to Stored(channel.copy(), emptyMap())) }

    override fun insertItems(vararg items: RssItem) = channels.update { stored ->
        stored + items.groupBy { it.channelId }.map { (channelId, added) ->
            val old = stored.getValue(channelId)
            channelId to Stored(old.channel, old.items + added.associateBy { it.id })
        }
    }

    override fun updateItems(vararg items: RssItem) = channels.update { stored ->
        stored + items.filter { stored[it.channelId]?.items?.containsKey(it.id) == true }.groupBy { it.channelId }
            .map { (channelId, changed) ->
                val old = stored.getValue(channelId)
                channelId to Stored(old.channel, old.items + changed.associateBy { it.id })
            }
    }

    override fun getFeed(channelId: String): RssFeedItem? = channels.value[channelId]?.toFeed()

    override fun channelFeed(channelId: String): Flow<RssFeedItem> =
        channels.map { it[channelId] }.distinctUntilChanged().mapNotNull { it?.toFeed() }

    override fun updatePushId(channelId: String, pushId: String) = setPushId(channelId, pushId)

    override fun clearPushState(channelId: String) = setPushId(channelId, null)

    override fun latestItem(): LiveData<RssItem?> =
        channels.map { stored -> stored.values.flatMap { it.items.values }.maxByOrNull { it.date } }.distinctUntilChanged().asLiveData()

    private fun setPushId(channelId: String, pushId: String?) = channels.update { stored ->
        val old = stored[channelId] ?: return@update stored
        stored + (channelId to Stored(old.channel.copy(pushId = pushId), old.items))
    }

    // Each reader gets lists of its own: the home module sorts its list in place.
    private fun Stored.toFeed() = RssFeedItem(channel.copy(), ArrayList(items.values))
}
