package androidx.emoji2.text

import android.content.Context
import android.graphics.Typeface
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import java.nio.ByteBuffer

/**
 * Stand-in for emoji2's FontRequestEmojiCompatConfig (emoji2 is not served), under its
 * obfuscated name.
 */
class e {
    /** The metadata loader's callback: [b] on loaded, [a] on failure. */
    interface a {
        fun b(repo: f)

        fun a(error: Throwable)
    }

    /**
     * The font-request metadata loader: context [a], lock [d], callback [h]; [d] () fetches the
     * font, [b] () lets go of the callback.
     */
    class b(@JvmField val a: Context, private val request: FontRequest) {
        @JvmField
        val d = Any()

        @JvmField
        var h: e.a? = null

        fun d(): FontsContractCompat.FontInfo {
            val result = FontsContractCompat.fetchFonts(a, null, request)
            if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                throw RuntimeException("fetchFonts failed (${result.statusCode})")
            }
            return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
        }

        fun b() {
            synchronized(d) { h = null }
        }
    }
}

/** Stand-in for emoji2's MetadataRepo (emoji2 is not served): the emoji font and its metadata. */
class f(val typeface: Typeface, val metadata: ByteBuffer)
