package app.talnolor

import android.content.Context
import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssImage

/**
 * Stores freshly loaded [feeds] through [repository], each replacing its channel's stored items, then
 * downloads the items' pictures and stores them with their items. [channels] is the channel list the
 * feeds were loaded for; channels without a fresh feed keep what is stored.
 */
class SaveFeedsTask(
    private val feeds: List<RssFeedItem>,
    private val repository: RssRepository,
    channels: List<RssChannel>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        for (feed in feeds) {
            repository.replaceChannelItems(repository, feed)
        }
        for (item in feeds.flatMap { it.items }) {
            repository.loadImage(item, context) { data ->
                repository.saveItems(repository, listOf(item.copy(image = RssImage(data))))
            }
        }
    }
}
