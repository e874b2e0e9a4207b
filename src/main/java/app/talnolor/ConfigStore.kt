/*
 * Implementations supply only getString; getInt reuses it and returns the default when the string
 * is null or not an integer.
 */
package app.talnolor

/** Key-value store of configuration values. */
fun interface ConfigStore {
    fun getString(key: String, default: String?): String?

    fun getInt(key: String, default: Int): Int = getString(key, null)?.toIntOrNull() ?: default

    companion object {
        /**
         * EMPTY holds no values, so every lookup returns the caller's default.
         */
        @JvmField
        val EMPTY = ConfigStore { _, default -> default }
    }
}
