/*
 * Serializes and deserializes a JsonObject as a map from String keys to JsonElement values, using
 * the standard map serializer for both directions. Its descriptor reports its own serial name but
 * forwards every other property to the map serializer's descriptor. Both deserialize and serialize
 * call JsonCodecChecks on the decoder or encoder before the map serializer touches it.
 */
package app.talnolor

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object JsonObjectSerializer : KSerializer<JsonObject> {
    /**
     * Kind, element count, element names, indices, descriptors, optionality and annotations all
     * come from the map descriptor, so a format handles a JsonObject exactly like a Map<String,
     * JsonElement>. Only serialName differs.
     */
    object JsonObjectDescriptor : SerialDescriptor {
        val delegate: SerialDescriptor

        init {
            delegate = MapSerializer(String.serializer(), JsonElement.serializer()).descriptor
        }

        override val serialName: String = "kotlinx.serialization.json.JsonObject"
        override val kind: SerialKind
            get() = delegate.kind
        override val elementsCount: Int
            get() = delegate.elementsCount


        override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)
        override fun getElementName(index: Int): String = delegate.getElementName(index)
        override val isNullable: Boolean
            get() = delegate.isNullable
        override val isInline: Boolean
            get() = delegate.isInline

        override fun getElementAnnotations(index: Int): List<Annotation> =
            delegate.getElementAnnotations(index)

        override fun getElementDescriptor(index: Int): SerialDescriptor =
            delegate.getElementDescriptor(index)

        override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
        override val annotations: List<Annotation>
            get() = delegate.annotations
    }

    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        JsonCodecChecks.checkDecoder(decoder)
        // A new map serializer is built on each call. The decoded map is then wrapped in a
        // JsonObject, so its keys and values are kept as decoded.
        val map = MapSerializer(String.serializer(), JsonElement.serializer()).deserialize(decoder)
        return JsonObject(map)
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        JsonCodecChecks.checkEncoder(encoder)
        MapSerializer(String.serializer(), JsonElement.serializer()).serialize(encoder, value)
    }
}
