/*
 * Robolectric tests of TypefaceCompat loading fonts from a single font file resource, from a
 * parsed XML font family, from a family whose only file is not a font, and from a font-provider
 * request. Each test calls createFromResources or createFromFontInfo, idles the main looper so
 * that posted callbacks run, and then checks two things: what a Recorder callback received, and
 * what sits in TypefaceCompat.typefaceCache or FontFetcher.cache. These caches are reached through
 * the classes rather than through an instance. That is why the provider test can seed
 * FontFetcher.cache before it makes its request.
 */
package app.talnolor

import android.graphics.Typeface
import android.os.Looper
import android.util.TypedValue
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TypefaceCompatTest {
    private val context = RuntimeEnvironment.getApplication()
    private val res = context.resources

    /**
     * Records each typeface from a success and each integer reason from a failure in the order
     * they arrive, so one assertEquals checks both how many calls came and which kind they were.
     */
    private class Recorder : ResourcesCompat.FontCallback() {
        val results = mutableListOf<Any>()
        override fun onFontRetrieved(typeface: Typeface) { results += typeface }
        override fun onFontRetrievalFailed(reason: Int) { results += reason }
    }

    /**
     * Parses an XML font resource into its family entry; the !! turns a failed parse into an
     * exception inside the test.
     */
    private fun family(id: Int) = FontResourcesParserCompat.parse(res.getXml(id), res)!!

    @Test
    fun loadsFontFileAndFamilyAndCachesThem() {
        // With resolveRefs set to true, getValue puts the resource's file path into value.string,
        // and createFromResources takes that path as its argument.
        val value = TypedValue().also { res.getValue(R.font.dejavu_sans_mono, it, true) }
        val file = TypefaceCompat.createFromResources(context, res, R.font.dejavu_sans_mono, value.string.toString(), 0)
        assertNotNull(file)
        // The entry under the style-0 resource key must be the very same object that was returned,
        // not just an equal one.
        assertSame(file, TypefaceCompat.typefaceCache.get(TypefaceCompat.createResourceCacheKey(res, R.font.dejavu_sans_mono, 0)))

        val callback = Recorder()
        val bold = TypefaceCompat.createFromFontInfo(
            context, family(R.font.dejavu_family), res, R.font.dejavu_family, Typeface.BOLD, callback, null, false,
        )
        // The callback is posted to the main looper, so it has to run before the results are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(bold)
        assertEquals(listOf(bold), callback.results)
        // The literal key shows the cache key's form: package, resource id and style joined by
        // '-', with Typeface.BOLD as 1.
        assertSame(bold, TypefaceCompat.typefaceCache.get("app.talnolor-${R.font.dejavu_family}-1"))
    }

    @Test
    fun missingFontFailsWithLoadError() {
        // A family whose only file is not a font.
        val broken = FontResourcesParserCompat.FontFamilyFilesResourceEntry(
            arrayOf(FontResourcesParserCompat.FontFileResourceEntry("res/font/dejavu_family.xml", 400, false, null, 0, R.font.dejavu_family)),
        )
        val callback = Recorder()
        // The call returns null at once, and the failure arrives only later through the callback,
        // here with reason -3.
        assertNull(TypefaceCompat.createFromFontInfo(context, broken, res, R.font.dejavu_family, 0, callback, null, false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(-3), callback.results)
        // A failed load must leave no cache entry under the family's style-0 key.
        assertNull(TypefaceCompat.typefaceCache.get(TypefaceCompat.createResourceCacheKey(res, R.font.dejavu_family, 0)))
    }

    @Test
    fun providerFontsComeFromTheFetchCacheOrReportTheMissingProvider() {
        // No provider answers this authority, so any request that really goes out ends in
        // FAIL_REASON_PROVIDER_NOT_FOUND.
        val request = FontRequest("app.talnolor.nofonts", "app.talnolor", "name=Missing", emptyList())
        val cached = Typeface.create(Typeface.MONOSPACE, 0)
        // The fetch cache key is the request identifier plus '-' plus the style. That is why the
        // style-2 call below is answered from the cache, while the style-0 call misses and returns
        // null.
        FontFetcher.cache.put(request.identifier + "-2", cached)
        // Fetch strategy 0 with a 500 ms timeout; the entry below uses 1 for its asynchronous
        // requests.
        val blocking = FontResourcesParserCompat.ProviderResourceEntry(request, 0, 500, null)
        assertSame(cached, TypefaceCompat.createFromFontInfo(context, blocking, res, R.font.dejavu_family, 2, null, null, true))
        assertNull(TypefaceCompat.createFromFontInfo(context, blocking, res, R.font.dejavu_family, 0, null, null, true))

        // Two asynchronous requests for one font share one fetch and both hear its failure.
        val async = FontResourcesParserCompat.ProviderResourceEntry(request, 1, 500, null)
        val first = Recorder()
        val second = Recorder()
        // Both calls return null at once. The second call, made while the first is still pending,
        // must not start a fetch of its own.
        assertNull(TypefaceCompat.createFromFontInfo(context, async, res, R.font.dejavu_family, 1, first, null, true))
        assertNull(TypefaceCompat.createFromFontInfo(context, async, res, R.font.dejavu_family, 1, second, null, false))
        // The fetch finishes off the main thread, so this loop polls for up to 5 seconds, idling
        // the main looper every 10 ms until the second callback has heard.
        val until = System.currentTimeMillis() + 5000
        while (second.results.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf<Any>(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND), first.results)
        // Both callbacks receive the same single failure.
        assertEquals(first.results, second.results)
    }
}
