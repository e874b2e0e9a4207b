/*
 * Writes a GeoPoint as a two-number GeoJSON position and reads one back.
 */
package app.talnolor

import de.talnolor.data.GeoPoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A GeoPoint as a GeoJSON position: [longitude, latitude] in degrees. */
object GeoPointSerializer : KSerializer<GeoPoint> {
    private val delegate = ListSerializer(Double.serializer())
    override val descriptor = delegate.descriptor

    /**
     * Turns millionths into degrees, e.g. longitudeE6 13400000 becomes 13.4, with longitude first.
     */
    override fun serialize(encoder: Encoder, value: GeoPoint) =
        encoder.encodeSerializableValue(delegate, listOf(value.longitudeE6 / 1e6, value.latitudeE6 / 1e6))

    override fun deserialize(decoder: Decoder): GeoPoint {
        val position = decoder.decodeSerializableValue(delegate)
        // Index 1 is latitude, so it goes first. A list with fewer than two numbers throws.
        return GeoPoint(position[1], position[0])
    }
}
