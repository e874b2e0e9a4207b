// Stub: a small stand-in for the news servers, for tests and the app's start on this machine.
// It ships RSS 2.0 feed files (test resources rss/<channel>.xml, from stubs/rss/) and serves on a free
// loopback port:
//   /channels            - the channel list (JSON: id, name, url), one channel per shipped feed;
//   /feeds/<channel>.xml - that feed, with {base} in it replaced by the server's base URL;
//   /images/<name>.png   - a small generated picture (as feed items link to it).
// With failingPrefix set, the requests whose path starts with it get HTTP 500.
package stubs.rss

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import stubs.LoopbackStubServer

class RssStubServer(private val channels: Map<String, String> = mapOf("news" to "City news")) : LoopbackStubServer() {

    /** Requests whose path starts with this fail with HTTP 500 ("/" for all). */
    @Volatile
    var failingPrefix: String? = null

    /** How many times the channel list was asked for. */
    @Volatile
    var channelListRequests = 0

    /** The address of the channel list: the app's config key RSS_CHANNEL_LIST_URL. */
    val channelListUrl: String get() = "$baseUrl/channels"

    override fun addContexts(s: HttpServer) {
        s.createContext("/channels") { ex ->
            channelListRequests++
            answer(ex, "application/json") {
                channels.entries.joinToString(",", "[", "]") { (id, name) ->
                    """{"id":"$id","name":"$name","url":"$baseUrl/feeds/$id.xml"}"""
                }.toByteArray()
            }
        }
        s.createContext("/feeds/") { ex ->
            answer(ex, "application/rss+xml") {
                val id = ex.requestURI.path.removePrefix("/feeds/").removeSuffix(".xml")
                javaClass.getResource("/rss/$id.xml")!!.readText().replace("{base}", baseUrl).toByteArray()
            }
        }
        s.createContext("/images/") { ex -> answer(ex, "image/png") { picture() } }
    }

    private fun picture(): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.BLUE; fillRect(0, 0, 8, 8); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun answer(ex: HttpExchange, type: String, compute: () -> ByteArray) {
        ex.requestBody.readBytes()
        val (code, bytes) = if (failingPrefix?.let { ex.requestURI.path.startsWith(it) } == true) 500 to ByteArray(0) else try {
            200 to compute()
        } catch (e: Exception) {
            404 to ByteArray(0)
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
