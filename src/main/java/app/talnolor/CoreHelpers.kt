package app.talnolor

/** The app's named stores; [resetAll] drops each. */
object CoreHelpers {
    private val stores = HashMap<String, Any>()

    @JvmStatic
    fun lookup(name: String): Any = stores.getOrPut(name) {
        when (name) {
            "NETWORKMAPLIST" -> NetworkMapStore()
            else -> throw IllegalArgumentException(name)
        }
    }

    @JvmStatic
    fun resetAll() {
        stores.clear()
    }

    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun directExecutor(): java.util.concurrent.Executor = java.util.concurrent.Executor { it.run() }
}
