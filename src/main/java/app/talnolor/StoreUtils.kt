/*
 * Writes strings under keys into a map or a settings store's values.
 */
package app.talnolor

/** Writes values into settings stores. */
object StoreUtils {
    @JvmStatic
    fun put(values: MutableMap<String, String>, key: String, value: String) {
        values[key] = value
    }

    @JvmStatic
    fun putBoolean(store: SettingsStore, key: String, value: Boolean) {
        // Stored as "true" or "false".
        store.values[key] = value.toString()
    }
}
