/*
 * Registers a PreferenceResumer for the key "watched" and suspends until it resumes the
 * continuation held in a shared Ref. A write to another key must not resume it, and a write to the
 * watched key must resume it with the preferences object itself.
 */
package app.talnolor

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class PreferenceResumerTest {
    @Test
    fun resumesWhenTheWatchedKeyChangesOnly() = runBlocking {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", Context.MODE_PRIVATE)
        val ref = Ref.ObjectRef<Continuation<SharedPreferences?>?>()
        val listener = PreferenceResumer("watched", ref)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        val result = suspendCancellableCoroutine<SharedPreferences?> { continuation ->
            ref.element = continuation
            prefs.edit().putString("other", "x").commit()
            prefs.edit().putString("watched", "y").commit()
        }
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        // assertSame checks identity, so it fails if the listener resumes with anything other than
        // this exact preferences instance.
        assertSame(prefs, result)
    }
}
