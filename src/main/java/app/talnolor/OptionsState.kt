package app.talnolor

import de.talnolor.data.request.options.model.RequestOption
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** The request options and products that an options screen edits on a request. */
abstract class OptionsState {
    /** The request options set on this request, by option key; an option not in here has its default. */
    val optionValues: MutableMap<String, Any?> = LinkedHashMap()

    /** The selected products as a product set (see TalnolorProductsUtils); empty: all products. */
    var products: String = ""

    /** The request options this kind of request offers. */
    abstract fun getRequestOptions(): Map<String, RequestOption>

    fun getOptionValue(key: String): Any? =
        if (optionValues.containsKey(key)) optionValues[key] else getRequestOptions()[key]?.defaultValue

    /** Sets option [key] to [value]; with [dropDefault] the option's default value is not kept as a set value. */
    fun setOption(key: String, value: Any?, dropDefault: Boolean) {
        if (dropDefault && value == getRequestOptions()[key]?.defaultValue) optionValues.remove(key) else optionValues[key] = value
    }

    fun setIntValue(key: String, value: Int, dropDefault: Boolean) = setOption(key, value, dropDefault)

    fun updateProducts(products: String) {
        this.products = products
    }

    /** Reads the options a screen got as JSON text. */
    companion object {
        /** A [SearchParams] from its [SearchParams.requestParams] text; null for null text or another type. */
        fun deserialize(type: Class<*>, text: String?): Any? {
            if (text == null || type != SearchParams::class.java) return null
            val json = kotlinx.serialization.json.Json.parseToJsonElement(text).jsonObject
            return SearchParams(
                de.talnolor.data.Location(json["location"]!!.jsonPrimitive.content),
                json["time"]?.jsonPrimitive?.long?.let { DateTime(it) },
                json["departure"]!!.jsonPrimitive.boolean
            )
        }
    }
}
