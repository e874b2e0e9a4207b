/*
 * Serializable geometry of ordered GeoPoints, each encoded by GeoPointSerializer, under serial
 * name LineString.
 */
package app.talnolor

import de.talnolor.data.GeoPoint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("LineString")
data class LineString(val coordinates: List<@Serializable(with = GeoPointSerializer::class) GeoPoint>) : Geometry()
