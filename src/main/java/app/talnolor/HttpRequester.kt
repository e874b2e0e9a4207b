package app.talnolor

import java.util.Hashtable

/** A blocking HTTP client that can be cancelled from another thread. */
interface HttpRequester {
    /** Posts to [url] (its query part is the body) and returns the response body. */
    fun request(url: String, headers: Hashtable<String, String>?): ByteArray?

    fun cancel()

    val isCancelled: Boolean
}
