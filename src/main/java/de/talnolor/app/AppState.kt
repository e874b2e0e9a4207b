package de.talnolor.app

/** State of the running app. */
class AppState private constructor() {
    /** True when the app must not contact the server (config SKIP_SERVER_REQUESTS). */
    fun skipsServerRequests(): Boolean = MainConfig.instance.getBoolean("SKIP_SERVER_REQUESTS", false)

    companion object {
        private val instance = AppState()

        @JvmStatic
        fun getInstance(): AppState = instance
    }
}
