/*
 * Builds a JsonObject from encoded fields: each property's element is stored in a map under its
 * key, and toJsonElement wraps that map once encoding ends. Null property values are dropped
 * unless the Json configuration sets explicitNulls.
 */
package app.talnolor

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

open class JsonObjectEncoder(json: Json, nodeConsumer: Function1<JsonElement, Unit>) :
    ElementTreeEncoder(json, nodeConsumer) {
    val entries: MutableMap<String, JsonElement> = mutableMapOf()

    override fun toJsonElement(): JsonElement = JsonObject(entries)

    override fun putElement(key: String, element: JsonElement) {
        // A repeated key replaces the earlier element, so the last write wins.
        entries[key] = element
    }

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    ) {
        // null values are skipped unless the encoder's flag allows them
        if (value != null || format.configuration.explicitNulls) {
            super.encodeNullableSerializableElement(descriptor, index, serializer, value)
        }
    }
}
