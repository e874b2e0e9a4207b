package de.talnolor.data.request.options.model

import com.google.gson.JsonObject

/**
 * The request options the app offers, by name, each with its definition as read from the option
 * resources. An overlay removes an option by giving it no definition (null).
 */
class RequestOptionMap : LinkedHashMap<String, JsonObject?>() {
    /** Drops the options that an overlay removed, once every overlay is merged. */
    fun optimize() {
        values.removeAll { it == null }
    }
}
