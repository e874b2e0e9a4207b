package app.talnolor

import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssItem

/** The picture URLs of a news item: a large one and the plain one. */
interface RssImageSource {
    val largeImageUrl: String?
    val imageUrl: String?
}

/** A channel with its items. */
class RssFeedItem(val channel: RssChannel, var items: List<RssItem>)

/** Orders of news items. */
object RssItemOrder {
    /** Newest first. */
    @JvmField
    val DEFAULT: Comparator<RssItem> = compareByDescending { it.date }
}

/** What a refresh of the news feeds does: loading, ended by cancel, failure or the loaded feeds. */
sealed class RssLoadState {
    object Loading : RssLoadState()
    object Cancelled : RssLoadState()
    /** [canRetry]: a later refresh may succeed. */
    class Error(val message: String, val cause: Throwable?, val canRetry: Boolean) : RssLoadState()
    class Loaded(val feeds: List<RssFeedItem>) : RssLoadState()
}
