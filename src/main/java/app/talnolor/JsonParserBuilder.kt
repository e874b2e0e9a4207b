package app.talnolor

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import java.io.Reader

/** Builds the app's JSON parser (Gson) with its type adapters. */
class JsonParserBuilder {
    private val builder = GsonBuilder()

    fun registerAdapter(type: Class<*>, adapter: Any): JsonParserBuilder = apply { builder.registerTypeAdapter(type, adapter) }

    fun build(): JsonParser = JsonParser(builder.create())
}

/** Parses JSON into the app's types; malformed input raises [JsonFormatException]. */
class JsonParser(private val gson: Gson) {
    @Throws(JsonFormatException::class)
    fun <T> parse(reader: Reader, type: Class<T>): T? = try {
        gson.fromJson(reader, type)
    } catch (e: JsonParseException) {
        throw JsonFormatException(e)
    }
}

/** JSON that does not parse into the asked type. */
class JsonFormatException(cause: Throwable) : Exception(cause)
