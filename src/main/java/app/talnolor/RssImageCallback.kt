/*
 * Adapts a receiver-style ByteArray callback into a plain function that takes the downloaded
 * bytes.
 */
package app.talnolor

class RssImageCallback(item: RssImageSource, private val callback: ByteArray.() -> Unit) :
    (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        data.callback()
    }
}
