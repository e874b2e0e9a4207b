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

/**
 * Writes a JsonObject as a map from String keys to JsonElement values.
 */
object JsonObjectSerializer : KSerializer<JsonObject> {
    /**
     * Every property except serialName comes from the map descriptor, so formats treat this as a
     * map but can tell it apart by name.
     */
    object JsonObjectDescriptor : SerialDescriptor {
        val delegate: SerialDescriptor

        init {
            String.serializer()
            delegate = MapSerializer(String.serializer(), JsonElement.serializer()).descriptor
        }

        /**
         * This name marks the descriptor as a JsonObject rather than a plain map.
         */
        override val serialName: kotlin.String = "kotlinx.serialization.json.JsonObject"
        override val kind: SerialKind
            get() = delegate.kind
        override val elementsCount: kotlin.Int
            get() = delegate.elementsCount


        override fun getElementIndex(name: kotlin.String): kotlin.Int = delegate.getElementIndex(name)
        override fun getElementName(index: kotlin.Int): kotlin.String = delegate.getElementName(index)
        override val isNullable: kotlin.Boolean
            get() = delegate.isNullable
        override val isInline: Boolean
            get() = delegate.isInline

        override fun getElementAnnotations(index: kotlin.Int): List<Annotation> =
            delegate.getElementAnnotations(index)

        override fun getElementDescriptor(index: kotlin.Int): SerialDescriptor =
            delegate.getElementDescriptor(index)

        override fun isElementOptional(index: kotlin.Int): Boolean = delegate.isElementOptional(index)
        override val annotations: List<Annotation>
            get() = delegate.annotations
    }

    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): kotlinx.serialization.json.JsonObject {
        // The decoder is checked before anything is read.
        JsonCodecChecks.checkDecoder(decoder)
        String.serializer()
        @Suppress("UNCHECKED_CAST")
        val map = MapSerializer(String.serializer(), JsonElement.serializer())
            .deserialize(decoder) as Map<String, JsonElement>
        // The decoded map is wrapped so callers get a JsonObject, not a bare Map.
        return JsonObject(map)
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        JsonCodecChecks.checkEncoder(encoder)
        String.serializer()
        MapSerializer(String.serializer(), JsonElement.serializer()).serialize(encoder, value)
    }
}
