/*
 * Wraps a SharedPreferences object as a string map. Reads go straight to the preferences, writes
 * go through an editor that is applied, and entries lists only the values stored as strings.
 */
package app.talnolor

import android.content.SharedPreferences

/** A named store of string settings; [values] reads and writes the shared preferences behind it. */
class SettingsStore(private val preferences: SharedPreferences) {
    @JvmField
    val values: MutableMap<String, String> = object : AbstractMutableMap<String, String>() {
        override val entries: MutableSet<MutableMap.MutableEntry<String, String>>
            get() = preferences.all.entries
                .mapNotNull { (k, v) -> (v as? String)?.let { java.util.AbstractMap.SimpleEntry(k, it) } }
                .toMutableSet()

        override fun containsKey(key: String): Boolean = preferences.contains(key)

        override fun get(key: String): String? = preferences.getString(key, null)

        // get runs before the edit, so put gives the old value, or null when the key had none.
        // Remove works the same way.
        override fun put(key: String, value: String): String? = get(key).also { preferences.edit().putString(key, value).apply() }

        override fun remove(key: String): String? = get(key).also { preferences.edit().remove(key).apply() }
    }
}
