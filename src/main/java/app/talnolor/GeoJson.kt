/*
 * Serializable sealed root of GeoJSON types under a fixed serial name.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.haconmap.api.geojson.GeoJson")
sealed class GeoJson
