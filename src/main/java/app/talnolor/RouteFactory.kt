package app.talnolor

import android.content.Context
import android.content.res.Configuration
import de.talnolor.app.MainConfig
import de.talnolor.maps.data.MapConfiguration

/**
 * The map configurations by map key, and what they are built of: the map options (config keys
 * MAP_LOCATION_SEARCH, MAP_SETTINGS_SCREEN) and the map theme.
 */
object RouteFactory {
    val configurations = HashMap<String, MapConfiguration>()

    /** Options of every map where the configuration sets none. */
    val defaultOptions: Map<String, Boolean> = mapOf(
        DefaultMapConfiguration.LOCATION_SEARCH to true,
        DefaultMapConfiguration.SETTINGS_SCREEN to true,
    )

    /** The options that the app's configuration sets. */
    fun resolveOptions(context: Context): Map<String, Boolean> =
        defaultOptions.keys.mapNotNull { key -> MainConfig.instance.get(key)?.let { key to it.toBoolean() } }.toMap()

    /** "night" in the system's dark mode, else "day". */
    fun resolveTheme(context: Context): String =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "night" else "day"
}

/** A map's configuration from its [options], falling back to [defaultOptions]. */
class DefaultMapConfiguration(
    context: Context,
    val key: String,
    private val defaultOptions: Map<String, Boolean>,
    private val options: Map<String, Boolean>,
    val theme: String,
) : MapConfiguration {
    private fun option(name: String) = options[name] ?: defaultOptions[name] ?: false

    override val isLocationSearchEnabled: Boolean get() = option(LOCATION_SEARCH)
    override val isSettingsScreenEnabled: Boolean get() = option(SETTINGS_SCREEN)
    override val layers: List<String> = MainConfig.instance.get(layersKey(key))?.split(',')?.map { it.trim() }.orEmpty()

    companion object {
        const val LOCATION_SEARCH = "MAP_LOCATION_SEARCH"
        const val SETTINGS_SCREEN = "MAP_SETTINGS_SCREEN"

        /** The config key that lists the layers of the map [name], e.g. MAP_LIVEMAP_LAYERS. */
        fun layersKey(name: String) = "MAP_${name.uppercase()}_LAYERS"
    }
}

/** Whether the app's configuration defines the map [name]. */
fun Context.hasMapConfiguration(name: String): Boolean = MainConfig.instance.get(DefaultMapConfiguration.layersKey(name)) != null
