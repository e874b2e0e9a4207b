package app.talnolor

/** The outcome of a request to the backend: an [errorCode] (NONE when it succeeded) and an optional message. */
class ConnectionError(val errorCode: ErrorCode, val errorText: String?) {
    enum class ErrorCode {
        NONE,
        DEVICE_OFFLINE,
        CGI_FAIL,
        RESPONSE_EMPTY,
        SCROLL_NOT_POSSIBLE,
        SOT_RECONSTRUCTION_FAILED,
    }
}
