package app.talnolor

/** Options of a request. */
class RequestOptions {
    /** How a request option applies. */
    enum class Mode { DEFAULT }
}
