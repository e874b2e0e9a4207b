package app.talnolor

import de.talnolor.data.rss.RssChannel
import de.talnolor.data.rss.RssItem
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import javax.xml.parsers.SAXParserFactory

/** Parses XML bytes with a SAX [handler] (namespace-aware: elements by local name). */
class XmlParser(private val handler: DefaultHandler) {
    fun parse(data: ByteArray) {
        SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser()
            .parse(ByteArrayInputStream(data), handler)
    }
}

/** Reads a channel list in JSON, `[{"id": .., "name": .., "url": ..}, ..]`, into [channels]. */
class ChannelListParser(private val channels: MutableList<RssChannel>) {
    fun parse(data: ByteArray) {
        for (entry in Json.parseToJsonElement(data.decodeToString()).jsonArray) {
            val o = entry.jsonObject
            channels.add(RssChannel(o.getValue("id").jsonPrimitive.content, o.getValue("url").jsonPrimitive.content,
                o["name"]?.jsonPrimitive?.content.orEmpty()))
        }
    }
}

/** Reads a channel list in XML, `<channels><channel id=".." name=".." url=".."/>..</channels>`, into [channels]. */
class ChannelListXmlHandler(private val channels: MutableList<RssChannel>) : DefaultHandler() {
    /** Set when a channel lacks its id or URL. */
    var hasError = false

    override fun startElement(uri: String?, localName: String, qName: String?, attributes: Attributes) {
        if (localName != "channel") return
        val id = attributes.getValue("id")
        val url = attributes.getValue("url")
        if (id.isNullOrEmpty() || url.isNullOrEmpty()) {
            hasError = true
        } else {
            channels.add(RssChannel(id, url, attributes.getValue("name").orEmpty()))
        }
    }
}

/**
 * Reads an RSS 2.0 feed into [feed]: its items, and the feed's title as the channel's name where the
 * channel has none. An item without pubDate gets the time of [calendar]. Pictures: an image
 * enclosure is the plain one, media:content the large one.
 */
class RssFeedHandler(private val calendar: DateTime, private val feed: RssFeedItem) : DefaultHandler() {
    private val items = ArrayList<RssItem>()
    private var fields: MutableMap<String, String>? = null
    private val text = StringBuilder()

    override fun startElement(uri: String?, localName: String, qName: String?, attributes: Attributes) {
        text.setLength(0)
        val item = fields
        when {
            localName == "item" -> fields = HashMap()
            item == null -> Unit
            localName == "enclosure" && attributes.getValue("type")?.startsWith("image/") == true ->
                attributes.getValue("url")?.let { item["imageUrl"] = it }
            localName == "content" && uri == MEDIA_NS -> attributes.getValue("url")?.let { item["largeImageUrl"] = it }
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String, qName: String?) {
        val item = fields
        when {
            item == null -> if (localName == "title" && feed.channel.name.isEmpty()) feed.channel.name = text.toString().trim()
            localName == "item" -> {
                items.add(toItem(item))
                fields = null
            }
            uri.isNullOrEmpty() -> item[localName] = text.toString().trim()
        }
        text.setLength(0)
    }

    override fun endDocument() {
        feed.items = items
    }

    private fun toItem(f: Map<String, String>) = RssItem(
        id = f["guid"] ?: f["link"] ?: f["title"].orEmpty(),
        channelId = feed.channel.id,
        title = f["title"],
        description = f["description"],
        link = f["link"],
        date = f["pubDate"]?.let { runCatching { SimpleDateFormat(RFC_822, Locale.US).parse(it)?.time }.getOrNull() }
            ?: calendar.fields.millis,
        imageUrl = f["imageUrl"],
        largeImageUrl = f["largeImageUrl"],
    )

    private companion object {
        const val MEDIA_NS = "http://search.yahoo.com/mrss/"
        const val RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z"
    }
}
