package de.talnolor.data.rss

import app.talnolor.RssImageSource

/** A news item of a channel's feed; [date] in milliseconds since the epoch, [image] once downloaded. */
data class RssItem(
    val id: String,
    val channelId: String,
    val title: String?,
    val description: String?,
    val link: String?,
    val date: Long,
    override val imageUrl: String? = null,
    override val largeImageUrl: String? = null,
    val image: RssImage? = null,
) : RssImageSource {
    /** An item with neither title nor text says nothing. */
    fun isEmpty(): Boolean = title.isNullOrBlank() && description.isNullOrBlank()
}

/** The downloaded picture of a news item, as encoded image bytes. */
class RssImage(val data: ByteArray) {
    fun hasContent(): Boolean = data.isNotEmpty()
}
