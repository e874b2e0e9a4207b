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

    /** Whether push alerts can be subscribed (config PUSH_ENABLED); [type] is the kind of subscription. */
    fun isPushEnabled(type: Int = 0): Boolean = getBoolean("PUSH_ENABLED", false)

    /** Whether connections can be saved (config SAVE_ENABLED). */
    fun isSaveEnabled(): Boolean = getBoolean("SAVE_ENABLED", true)

    /** Whether the app searches online or only in its offline data (config APP_MODE). */
    enum class AppMode { ONLINE, OFFLINE }

    fun getMode(): AppMode = if (get("APP_MODE") == "OFFLINE") AppMode.OFFLINE else AppMode.ONLINE

    /** Whether the connection overview has a refresh action (config OVERVIEW_SHOW_REFRESH_BUTTON). */
    fun showOverviewRefreshButton(): Boolean = getBoolean("OVERVIEW_SHOW_REFRESH_BUTTON", true)

    /** How the overview offers its sort options (config OVERVIEW_SORT_LAYOUT_MODE). */
    enum class OverviewSortLayoutMode { BUTTONS, DROPDOWN }

    val overviewSortLayoutMode: OverviewSortLayoutMode
        get() = if (get("OVERVIEW_SORT_LAYOUT_MODE") == "DROPDOWN") OverviewSortLayoutMode.DROPDOWN else OverviewSortLayoutMode.BUTTONS

    /** How connection groups show (config CONNECTION_GROUP_MODE): 2 is a grid of group toggles. */
    fun getConnectionGroupMode(): Int = get("CONNECTION_GROUP_MODE")?.toIntOrNull() ?: 0

    open fun getConnectionOptions(): RequestOptionMap = connectionOptions ?: RequestOptionMap().also { connectionOptions = it }

    companion object {
        @JvmField
        var instance: MainConfig = MainConfig(ConfigStore.EMPTY)
    }
}
