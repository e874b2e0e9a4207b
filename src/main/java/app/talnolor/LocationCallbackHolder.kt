package app.talnolor

import android.content.Context

/** Loads the initial locations; remembers in its preferences whether the load failed. */
class LocationCallbackHolder(context: Context) {
    /** String preferences of the location load. */
    class Preferences(context: Context) {
        private val prefs = context.getSharedPreferences("locations", Context.MODE_PRIVATE)

        fun put(key: String, value: String) {
            prefs.edit().putString(key, value).apply()
        }

        fun get(key: String): String? = prefs.getString(key, null)
    }

    val preferences = Preferences(context)

    /** The dialog shown while the stored history is updated. */
    lateinit var dialog: android.app.Dialog

    inner class LoadCallback {
        val outer: LocationCallbackHolder get() = this@LocationCallbackHolder
    }
}

/** The locations loaded at the first start. */
class InitialLocationStore private constructor() {
    var locations: List<Any?> = emptyList()
        private set

    fun store(locations: List<Any?>) {
        this.locations = ArrayList(locations)
    }

    companion object {
        private val instance = InitialLocationStore()

        @JvmStatic
        fun instance(): InitialLocationStore = instance
    }
}
