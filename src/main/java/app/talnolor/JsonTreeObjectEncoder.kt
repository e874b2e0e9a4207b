/*
 * Builds a JSON object from elements that arrive in pairs. The first element of each pair becomes
 * the key and the second becomes its value in the inherited entries map.
 */
package app.talnolor

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class JsonTreeObjectEncoder(json: Json, nodeConsumer: (JsonElement) -> Unit) : JsonObjectEncoder(json, nodeConsumer) {

    /**
     * Key captured from the first element of a pair, used by the next call.
     */
    lateinit var tag: String

    var expectingTag = true

    override fun toJsonElement(): JsonElement {
        return JsonObject(entries)
    }

    /**
     * The key argument is ignored; position in the pair decides the role. For example, elements
     * "a" then 1 store a=1.
     */
    override fun putElement(key: String, element: JsonElement) {
        if (expectingTag) {
            tag = when (element) {
                is JsonPrimitive -> element.content
                is JsonObject -> throw JsonExceptions.invalidKeyKindException(JsonObjectSerializer.descriptor)
                is JsonArray -> throw JsonExceptions.invalidKeyKindException(JsonArray.serializer().descriptor)
            }
            expectingTag = false
        } else {
            entries[tag] = element
            expectingTag = true
        }
    }
}
