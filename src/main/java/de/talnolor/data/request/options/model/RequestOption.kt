package de.talnolor.data.request.options.model

import com.google.gson.JsonObject

/** A request option named [key] with its [defaultValue], typed by its definition (see [fromDefinition]). */
abstract class RequestOption(val key: String, val defaultValue: Any?) {
    companion object {
        /** The option that a definition of the option resources describes ("type": bool, int or enum); null for another type. */
        @JvmStatic
        fun fromDefinition(key: String, definition: JsonObject): RequestOption? {
            fun int(name: String) = definition[name]?.takeUnless { it.isJsonNull }?.asInt
            return when (definition["type"]?.asString) {
                "bool" -> BoolRequestOption(key, definition["default"]?.asBoolean ?: false)
                "int" -> IntRequestOption(key, int("default") ?: 0, int("min"), int("max"), int("step"))
                "enum" -> definition.getAsJsonArray("values").map { it.asString }.let {
                    EnumerableRequestOption(key, definition["default"]?.asString ?: it.first(), it)
                }
                else -> null
            }
        }
    }
}

/** An option that is on or off. */
class BoolRequestOption(key: String, defaultValue: Boolean) : RequestOption(key, defaultValue)

/** A whole-number option between [minValue] and [maxValue] (where given) in steps of [step]. */
class IntRequestOption(key: String, defaultValue: Int, val minValue: Int?, val maxValue: Int?, val step: Int?) :
    RequestOption(key, defaultValue)

/** An option that takes one of [values]. */
class EnumerableRequestOption<T>(key: String, defaultValue: T, val values: List<T>) : RequestOption(key, defaultValue) {
    /** The position of [value] in [values]; -1 when it is not one of them. */
    fun getValueOrdinal(value: Any?): Int = values.indexOf(value)
}
