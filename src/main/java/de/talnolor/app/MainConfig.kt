package de.talnolor.app

import app.talnolor.ConfigStore
import app.talnolor.OptionsState
import de.talnolor.data.request.options.model.RequestOptionMap
import de.talnolor.utils.options.OptionDescriptionMode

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

    /** Whether the planner searches by itself once start and destination are set. */
    enum class RequestStartMode { MANUAL_ONLY, AUTOMATIC_START }

    /** Whether times are taken from the first and last ride rather than the first and last section (config USE_TRANSPORT_TIMES). */
    fun useTransportTimes(): Boolean = getBoolean("USE_TRANSPORT_TIMES", false)

    /** Whether push alerts can be subscribed (config PUSH_ENABLED); [type] is the kind of subscription. */
    fun isPushEnabled(type: Int = 0): Boolean = getBoolean("PUSH_ENABLED", false)

    /** Whether connections can be saved (config SAVE_ENABLED). */
    fun isSaveEnabled(): Boolean = getBoolean("SAVE_ENABLED", true)

    /** How option summaries describe the options that [state] sets (config OPTION_DESCRIPTION_MODE, by default with values). */
    fun optionDescriptionMode(state: OptionsState): OptionDescriptionMode =
        OptionDescriptionMode.valueOf(preferences.getString("OPTION_DESCRIPTION_MODE", null) ?: OptionDescriptionMode.VALUES.name)

    /** Whether the last connection request is kept (config REQUEST_HISTORY_ENABLED). */
    fun isRequestHistoryEnabled(): Boolean = getBoolean("REQUEST_HISTORY_ENABLED", true)

    /** Whether the app searches online, only in its offline data, or online completed from them (config APP_MODE). */
    enum class AppMode { ONLINE, OFFLINE, HYBRID }

    fun getMode(): AppMode = when (get("APP_MODE")) {
        "OFFLINE" -> AppMode.OFFLINE
        "HYBRID" -> AppMode.HYBRID
        else -> AppMode.ONLINE
    }

    /** Whether the connection overview has a refresh action (config OVERVIEW_SHOW_REFRESH_BUTTON). */
    fun showOverviewRefreshButton(): Boolean = getBoolean("OVERVIEW_SHOW_REFRESH_BUTTON", true)

    /** How the overview offers its sort options (config OVERVIEW_SORT_LAYOUT_MODE). */
    enum class OverviewSortLayoutMode { BUTTONS, DROPDOWN }

    val overviewSortLayoutMode: OverviewSortLayoutMode
        get() = if (get("OVERVIEW_SORT_LAYOUT_MODE") == "DROPDOWN") OverviewSortLayoutMode.DROPDOWN else OverviewSortLayoutMode.BUTTONS

    /** How connection groups show (config CONNECTION_GROUP_MODE): 2 is a grid of group toggles. */
    fun getConnectionGroupMode(): Int = get("CONNECTION_GROUP_MODE")?.toIntOrNull() ?: 0

    open fun getConnectionOptions(): RequestOptionMap = connectionOptions ?: RequestOptionMap().also { connectionOptions = it }

    /** Whether requests go to the server or only to data on the device (config CONNECTION_MODE=OFFLINE). */
    enum class Mode { ONLINE, OFFLINE }

    val mode: Mode get() = if (get("CONNECTION_MODE") == "OFFLINE") Mode.OFFLINE else Mode.ONLINE

    /** Whether screens offer to refresh what they show (config REFRESH_ENABLED). */
    fun isRefreshEnabled(): Boolean = getBoolean("REFRESH_ENABLED", true)

    /** Whether a journey whose stop sequence is complete is not refreshed (config JOURNEY_SKIP_REFRESH_COMPLETE). */
    fun skipRefreshForCompleteJourney(): Boolean = getBoolean("JOURNEY_SKIP_REFRESH_COMPLETE", false)

    /** Whether a stop's menu offers its information instead of its departures and arrivals (config STOP_INFO_MODE). */
    fun isStopInfoMode(): Boolean = getBoolean("STOP_INFO_MODE", false)

    /** Whether a stop's menu hides "take as start" (config HIDE_TAKE_AS_START). */
    fun isTakeAsStartHidden(): Boolean = getBoolean("HIDE_TAKE_AS_START", false)

    /** Whether a stop's menu offers its feeder and fetcher connections (config FEEDER_FETCHER). */
    fun isFeederFetcherEnabled(): Boolean = getBoolean("FEEDER_FETCHER", false)

    /** Whether the app shows the tablet layout (a details area beside the main one). */
    fun isTabletMode(): Boolean = de.talnolor.utils.AppUtils.isTabletLayout

    /** Whether maps show the overview of the whole map (config MAP_OVERVIEW). */
    fun isMapOverviewEnabled(): Boolean = getBoolean("MAP_OVERVIEW", false)

    /** When fares of a connection are asked for: CON_DETAILS when its details show (config TARIFF_REFRESH_MODE). */
    enum class TariffRefreshMode { NONE, CON_DETAILS }

    fun getTariffRefreshMode(): TariffRefreshMode = if (get("TARIFF_REFRESH_MODE") == "CON_DETAILS") TariffRefreshMode.CON_DETAILS else TariffRefreshMode.NONE

    /** Whether the connection details page through the other connections of their search (config CONNECTION_PAGER). */
    fun isConnectionPagerEnabled(): Boolean = getBoolean("CONNECTION_PAGER", false)

    companion object {
        @JvmField
        var instance: MainConfig = MainConfig(ConfigStore.EMPTY)
    }
}
