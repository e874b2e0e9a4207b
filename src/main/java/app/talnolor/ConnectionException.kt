package app.talnolor

/** A connection request failed with [error]. */
class ConnectionException(val error: ConnectionError) : Exception(error.errorText) {
    constructor(code: ConnectionError.ErrorCode, message: String?) : this(ConnectionError(code, message))
}
