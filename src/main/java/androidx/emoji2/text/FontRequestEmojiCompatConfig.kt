package androidx.emoji2.text

import android.content.Context
import android.graphics.Typeface
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import java.nio.ByteBuffer

/**
 * Stand-in for emoji2's FontRequestEmojiCompatConfig (emoji2 is not served).
 */
class FontRequestEmojiCompatConfig {
    /** The metadata loader's callback: [onLoaded] on loaded, [onFailed] on failure. */
    interface MetadataRepoLoaderCallback {
        fun onLoaded(repo: MetadataRepo)

        fun onFailed(error: Throwable)
    }

    /**
     * The font-request metadata loader: [context], [lock], [callback]; [retrieveFontInfo] fetches
     * the font, [cleanUp] lets go of the callback.
     */
    class FontRequestMetadataLoader(@JvmField val context: Context, private val request: FontRequest) {
        @JvmField
        val lock = Any()

        @JvmField
        var callback: MetadataRepoLoaderCallback? = null

        fun retrieveFontInfo(): FontsContractCompat.FontInfo {
            val result = FontsContractCompat.fetchFonts(context, null, request)
            if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                throw RuntimeException("fetchFonts failed (${result.statusCode})")
            }
            return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
        }

        fun cleanUp() {
            synchronized(lock) { callback = null }
        }
    }
}

/** Stand-in for emoji2's MetadataRepo (emoji2 is not served): the emoji font and its metadata. */
class MetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)
