package app.talnolor

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Handler
import android.os.Process
import androidx.collection.LruCache
import androidx.collection.SimpleArrayMap
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.provider.FontsContractCompat.FontFamilyResult
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import androidx.core.util.Consumer
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Fetches provider (downloadable) fonts for [TypefaceCompat]: their cache, worker thread and the replies waiting per font. */
object FontFetcher {
    /** Fetched typefaces by "identifier-style". */
    @JvmField
    val cache = LruCache<String, Typeface>(16)

    /** One background thread, ended after 10 s idle. */
    @JvmField
    val executor: ExecutorService = ThreadPoolExecutor(
        0, 1, 10_000, TimeUnit.MILLISECONDS, LinkedBlockingDeque(),
    ) { r ->
        Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            r.run()
        }, "fonts-androidx")
    }.apply { allowCoreThreadTimeOut(true) }

    @JvmField
    val lock = Any()

    /** Consumers waiting for a running fetch, by cache key; guarded by [lock]. */
    @JvmField
    val pendingReplies = SimpleArrayMap<String, ArrayList<Consumer<TypefaceResult>>>()

    /** Fetches the font from its provider (or the cache) on the calling thread and caches a success under [key]. */
    @JvmStatic
    fun getFontSync(key: String, context: Context, request: FontRequest, style: Int): TypefaceResult {
        cache.get(key)?.let { return TypefaceResult(it, FontRequestCallback.RESULT_OK) }
        val family = try {
            FontsContractCompat.fetchFonts(context, null, request)
        } catch (e: PackageManager.NameNotFoundException) {
            return TypefaceResult(null, FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND)
        }
        val status = familyStatus(family)
        if (status != FontRequestCallback.RESULT_OK) return TypefaceResult(null, status)
        val typeface = androidx.core.graphics.TypefaceCompat.createFromFontInfo(context, null, family.fonts, style)
            ?: return TypefaceResult(null, FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR)
        cache.put(key, typeface)
        return TypefaceResult(typeface, FontRequestCallback.RESULT_OK)
    }

    private fun familyStatus(family: FontFamilyResult): Int {
        if (family.statusCode != FontFamilyResult.STATUS_OK) {
            return if (family.statusCode == FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES
            } else {
                FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND
            }
        }
        val fonts = family.fonts
        if (fonts.isNullOrEmpty()) return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND
        for (font in fonts) {
            val code = font.resultCode
            if (code != FontsContractCompat.Columns.RESULT_CODE_OK) {
                return if (code < 0) FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR else code
            }
        }
        return FontRequestCallback.RESULT_OK
    }

    /** A fetched [typeface], or null with the failure code in [result]. */
    class TypefaceResult(@JvmField val typeface: Typeface?, @JvmField val result: Int)
}

/** Delivers fetch results to [callback] on [handler]. */
class HandlerCallback(@JvmField val callback: FontRequestCallback, @JvmField val handler: Handler) {
    fun onTypefaceResult(result: FontFetcher.TypefaceResult) {
        val typeface = result.typeface
        if (typeface != null) {
            handler.post(TypefaceSuccessRunnable(this, callback, typeface))
        } else {
            handler.post(TypefaceFailureRunnable(this, callback, result.result))
        }
    }
}

/** Tells [callback] the typeface; posted by [poster]. */
class TypefaceSuccessRunnable(
    @Suppress("UNUSED_PARAMETER") poster: HandlerCallback,
    private val callback: FontRequestCallback,
    private val typeface: Typeface,
) : Runnable {
    override fun run() = callback.onTypefaceRetrieved(typeface)
}

/** Tells [callback] the failure [reason]; posted by [poster]. */
class TypefaceFailureRunnable(
    @Suppress("UNUSED_PARAMETER") poster: HandlerCallback,
    private val callback: FontRequestCallback,
    private val reason: Int,
) : Runnable {
    override fun run() = callback.onTypefaceRequestFailed(reason)
}

/** A blocking fetch with a time limit, run on [FontFetcher.executor]. */
class FontLoadCallable(
    private val key: String, private val context: Context, private val request: FontRequest, private val style: Int,
) : Callable<FontFetcher.TypefaceResult> {
    override fun call() = FontFetcher.getFontSync(key, context, request, style)
}

/** An asynchronous fetch: any failure becomes a font load error. */
class AsyncFontLoadCallable(
    private val key: String, private val context: Context, private val request: FontRequest, private val style: Int,
) : Callable<FontFetcher.TypefaceResult> {
    override fun call(): FontFetcher.TypefaceResult = try {
        FontFetcher.getFontSync(key, context, request, style)
    } catch (t: Throwable) {
        FontFetcher.TypefaceResult(null, FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR)
    }
}

/** One caller's wait for an asynchronous fetch; no result counts as a font load error. */
class ReplyConsumer(private val handlerCallback: HandlerCallback) : Consumer<FontFetcher.TypefaceResult> {
    override fun accept(t: FontFetcher.TypefaceResult?) {
        handlerCallback.onTypefaceResult(
            t ?: FontFetcher.TypefaceResult(null, FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR),
        )
    }
}

/** Hands a finished fetch to every consumer waiting under [key] and clears the entry. */
class PendingReplyConsumer(private val key: String) : Consumer<FontFetcher.TypefaceResult> {
    override fun accept(t: FontFetcher.TypefaceResult?) {
        val replies = synchronized(FontFetcher.lock) {
            FontFetcher.pendingReplies.remove(key)
        } ?: return
        for (reply in replies) reply.accept(t)
    }
}

/** Runs [callable] (null on an exception) and posts its result to [consumer] on [handler]. */
class ReplyRunnable<T>(
    private val handler: Handler, private val callable: Callable<T>, private val consumer: Consumer<T>,
) : Runnable {
    override fun run() {
        val result = try {
            callable.call()
        } catch (e: Exception) {
            null
        }
        handler.post { consumer.accept(result) }
    }
}
