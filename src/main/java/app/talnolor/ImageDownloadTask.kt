package app.talnolor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import de.talnolor.data.TalnolorDataTypes
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

/**
 * Downloads a picture and hands its bytes to [callback], scaled down (by powers of two) to fit
 * [maxWidth] x [maxHeight]; on its own thread when [async], else on the caller's. A failed download
 * calls nothing.
 */
class ImageDownloadTask(
    private val context: Context,
    private val callback: (ByteArray) -> Unit,
    private val async: Boolean,
    private val maxWidth: Int,
    private val maxHeight: Int,
) {
    fun execute(url: String) {
        if (async) thread { download(url) } else download(url)
    }

    private fun download(url: String) {
        val data = try {
            HttpRequestTask(context).execute(url, null, TalnolorDataTypes.HttpMethod.GET)
        } catch (e: Exception) {
            null
        } ?: return
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        var sampleSize = 1
        while (bounds.outWidth / sampleSize > maxWidth || bounds.outHeight / sampleSize > maxHeight) sampleSize *= 2
        if (sampleSize == 1) {
            callback(data)
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return
        callback(ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
    }
}
