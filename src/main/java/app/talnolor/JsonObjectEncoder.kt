package app.talnolor

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

open class JsonObjectEncoder(json: ke1, nodeConsumer: Function1<JsonElement, Unit>) :
    b0(json, nodeConsumer) {
    val entries: MutableMap<String, JsonElement> = mutableMapOf()

    /**
     * The object is built from the entries collected so far, each time this is called.
     */
    override fun W(): JsonElement = JsonObject(entries)

    /**
     * A repeated key replaces the earlier element.
     */
    override fun X(key: String, element: JsonElement) {
        entries[key] = element
    }

    override fun <T : Any?> j(
        descriptor: u03,
        index: Int,
        serializer: h13<T>,
        value: T
    ) {
        // null values are skipped unless the encoder's flag allows them
        if (value != null || d.f) {
            super.j(descriptor, index, serializer, value)
        }
    }
}
