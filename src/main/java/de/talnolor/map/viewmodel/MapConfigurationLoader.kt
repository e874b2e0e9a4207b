/*
 * Returns the map configuration cached in RouteFactory under the model's map key. It builds a
 * DefaultMapConfiguration from the application context, default and resolved options and theme
 * only when that key has no entry yet, so later calls reuse it.
 */
package de.talnolor.map.viewmodel

import android.app.Application
import de.talnolor.maps.data.MapConfiguration
import app.talnolor.DefaultMapConfiguration
import app.talnolor.RouteFactory

internal fun MapViewModel.loadMapConfiguration(): MapConfiguration {
    val context = getApplication<Application>().applicationContext
    val configurations = RouteFactory.configurations
    return configurations.getOrPut(mapKey) {
        val defaultOptions = RouteFactory.defaultOptions
        val resolvedOptions = RouteFactory.resolveOptions(context)
        val theme = RouteFactory.resolveTheme(context)
        DefaultMapConfiguration(
            context,
            mapKey,
            defaultOptions,
            resolvedOptions,
            theme,
        )
    }
}
