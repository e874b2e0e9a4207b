/*
 * Resumes a coroutine continuation held in a shared Ref, passing it the SharedPreferences object,
 * when the watched preference key changes. Changes to other keys are ignored, and nothing happens
 * while the Ref holds null.
 */
package app.talnolor

import android.content.SharedPreferences

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlin.jvm.internal.Ref

class PreferenceResumer(
    preference: String,
    sharedPreferencesObjectRef: Ref.ObjectRef<Continuation<SharedPreferences?>?>
) : SharedPreferences.OnSharedPreferenceChangeListener {

    val preference = preference;
    val continuationRef = sharedPreferencesObjectRef
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == preference) {
            // The Ref is read when the callback fires, so a continuation stored after this
            // listener was created is the one that gets resumed.
            val continuation = continuationRef.element
            continuation?.resume(sharedPreferences)
        }
    }
}
