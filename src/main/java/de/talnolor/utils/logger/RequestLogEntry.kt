package de.talnolor.utils.logger

/** One logged request at [time] and, once answered, its [response]. */
class RequestLogEntry(
    val time: Long,
    val httpMethod: String?,
    val url: String?,
    val body: String?,
    val requestHeaders: Map<String?, List<String>>?,
) {
    var response: ByteArray? = null
    var responseHeaders: Map<String?, List<String>>? = null
}
