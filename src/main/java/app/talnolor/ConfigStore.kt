package app.talnolor

/** Key-value store of configuration values. */
fun interface ConfigStore {
    fun getString(key: String, default: String?): String?

    companion object {
        @JvmField
        val EMPTY = ConfigStore { _, default -> default }
    }
}
