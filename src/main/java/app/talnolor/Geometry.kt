/*
 * Sealed GeoJSON subtype grouping geometries, serialized under its own name.
 */
package app.talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.haconmap.api.geojson.Geometry")
sealed class Geometry : GeoJson()
