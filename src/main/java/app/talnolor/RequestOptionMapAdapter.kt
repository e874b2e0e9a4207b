package app.talnolor

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.talnolor.data.request.options.model.RequestOptionMap
import java.lang.reflect.Type

/**
 * Reads a [RequestOptionMap] from a JSON object of option definitions by name, on top of the options
 * of [parent] where one is given. A null definition removes the option.
 */
class RequestOptionMapAdapter(private val parent: RequestOptionMap?) : JsonDeserializer<RequestOptionMap> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RequestOptionMap {
        val options = RequestOptionMap()
        parent?.let { options.putAll(it) }
        for ((name, definition) in json.asJsonObject.entrySet()) {
            options[name] = if (definition.isJsonNull) null else definition.asJsonObject
        }
        return options
    }
}
