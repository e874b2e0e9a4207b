package de.talnolor.data.request.options.model

/** The request options the app offers, by name, as read from the option resources. */
class RequestOptionMap : LinkedHashMap<String, Any?>() {
    /** Drops options left without a definition once every overlay is merged. */
    fun optimize() {
        values.removeAll { it == null }
    }
}
