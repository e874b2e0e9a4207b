package app.talnolor

/** Results of permission requests. */
object PermissionCallbacks {
    /** The outcome of one request. */
    class Result(val permissions: Array<String>)

    fun interface Handler {
        fun onResult(granted: Boolean, result: Result)
    }
}
