package app.talnolor

import de.talnolor.data.TalnolorDataTypes

/** A failed network request: [code] is an HTTP status or a [TalnolorDataTypes.NetworkStatuscodes] value. */
class NetworkException(val code: Int, message: String?, val url: String?) : Exception(message) {
    constructor(code: TalnolorDataTypes.NetworkStatuscodes, message: String?, url: String?) : this(code.value(), message, url)
}
