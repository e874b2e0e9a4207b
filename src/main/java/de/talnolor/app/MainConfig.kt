package de.talnolor.app

import app.talnolor.ConfigStore
import de.talnolor.data.request.options.model.RequestOptionMap

/** The app's configuration: the values of its config store, read by key, and what derives from them. */
open class MainConfig(@JvmField val preferences: ConfigStore) {
    /** The config values by key. */
    @JvmField val properties: ConfigStore = preferences
    @JvmField protected var connectionOptions: RequestOptionMap? = null
    @JvmField var defaultConnectionProductBits = 0
    @JvmField var defaultStationTableProductBits = 0
    @JvmField var defaultTrainSearchProductBits = 0
    @JvmField var additionalProductBits = 0

    fun get(key: String): String? = preferences.getString(key, null)

    fun getBoolean(key: String, default: Boolean): Boolean =
        preferences.getString(key, null)?.let { it.equals("true", ignoreCase = true) || it == "1" } ?: default

    open fun is24HourTime(): Boolean = true

    /** Whether times are taken from the first and last ride rather than the first and last section (config USE_TRANSPORT_TIMES). */
    fun useTransportTimes(): Boolean = getBoolean("USE_TRANSPORT_TIMES", false)

    /** Whether push alerts can be subscribed (config PUSH_ENABLED); [type] is the kind of subscription. */
    fun isPushEnabled(type: Int = 0): Boolean = getBoolean("PUSH_ENABLED", false)

    /** Whether connections can be saved (config SAVE_ENABLED). */
    fun isSaveEnabled(): Boolean = getBoolean("SAVE_ENABLED", true)

    open fun getConnectionOptions(): RequestOptionMap = connectionOptions ?: RequestOptionMap().also { connectionOptions = it }

    companion object {
        @JvmField
        var instance: MainConfig = MainConfig(ConfigStore.EMPTY)
    }
}
