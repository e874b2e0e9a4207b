package app.talnolor

import android.content.Context
import de.talnolor.data.Location

/** The locations picked in the location search, newest first, at most [MAX_ENTRIES]. */
class LocationHistory(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("locationhistory", Context.MODE_PRIVATE)

    val locations: List<Location>
        get() = entries().map { Location(it) }

    /** Puts [location] first; an entry of the same place is replaced. */
    fun add(location: Location) {
        val entry = location.locationAsString
        val kept = entries().filter { Location(it).let { old -> old.name != location.name || old.type != location.type } }
        preferences.edit().putString(KEY, (listOf(entry) + kept).take(MAX_ENTRIES).joinToString("\n")).apply()
    }

    private fun entries(): List<String> = preferences.getString(KEY, null)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()

    private companion object {
        const val KEY = "entries"
        const val MAX_ENTRIES = 10
    }
}
