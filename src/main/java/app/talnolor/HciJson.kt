/*
 * Converts between the HCI model beans and JSON text by reflection. encode turns values into JSON
 * elements recursively. decode parses the text and lets fromJson follow the target type, creating
 * each bean through its no-argument constructor and setting its fields by name. fromJson passes
 * the enclosing JSON object along, so a service result field can read the sibling method name that
 * picks its class. Both directions share fields, which also covers inherited fields.
 */
package app.talnolor

import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceResult
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Maps the HCI model beans to and from JSON by their fields: null fields are left out, enums are
 * written by toString(), and a frame's result takes the class its "meth" names.
 */
object HciJson {

    fun encode(value: Any): String = toJson(value).toString()

    /**
     * A top-level JSON null decodes to null, and a result of another class throws
     * ClassCastException.
     */
    fun <T> decode(json: String, type: Class<T>): T = type.cast(fromJson(Json.parseToJsonElement(json), type, null))

    /**
     * Any value that is not a primitive, an enum or a collection is written as an object of its
     * fields.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Enum<*> -> JsonPrimitive(value.toString())
        is Collection<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonObject(fields(value.javaClass).mapNotNull { f -> f.get(value)?.let { f.name to toJson(it) } }.toMap())
    }

    /**
     * owner is the object that holds the field being read; it is null at top level and for list
     * elements.
     */
    private fun fromJson(json: JsonElement, type: Type, owner: JsonObject?): Any? {
        if (json is JsonNull) return null
        val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        return when {
            raw == String::class.java -> (json as JsonPrimitive).contentOrNull
            // Numbers go through Double, so 2.9 becomes 2 and 1e3 becomes 1000.
            raw == Int::class.javaObjectType || raw == Int::class.javaPrimitiveType -> (json as JsonPrimitive).content.toDouble().toInt()
            raw == Long::class.javaObjectType || raw == Long::class.javaPrimitiveType -> (json as JsonPrimitive).content.toDouble().toLong()
            raw == Double::class.javaObjectType || raw == Double::class.javaPrimitiveType -> (json as JsonPrimitive).content.toDouble()
            raw == Boolean::class.javaObjectType || raw == Boolean::class.javaPrimitiveType -> (json as JsonPrimitive).booleanOrNull
            // Text that matches no constant decodes to null.
            raw.isEnum -> raw.enumConstants.firstOrNull { it.toString() == (json as JsonPrimitive).content }
            List::class.java.isAssignableFrom(raw) -> {
                val element = (type as ParameterizedType).actualTypeArguments[0]
                (json as JsonArray).mapTo(ArrayList()) { fromJson(it, element, null) }
            }
            raw == HCIServiceResult::class.java -> {
                // A missing or unknown meth leaves the result null, and so does a result inside a
                // list, where owner is null.
                val method = owner?.get("meth")?.let { fromJson(it, HCIServiceMethod::class.java, null) } as HCIServiceMethod?
                method?.let { fromJson(json, it.resultClass, null) }
            }
            else -> {
                val obj = json as JsonObject
                val bean = raw.getDeclaredConstructor().newInstance()
                for (f in fields(raw)) {
                    // Keys without a field are ignored, and fields absent from the JSON keep their
                    // constructor value.
                    obj[f.name]?.let { f.set(bean, fromJson(it, f.genericType, obj)) }
                }
                bean
            }
        }
    }

    /**
     * Subclass fields come first, then those of each superclass up to Object.
     */
    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()
}
