package app.talnolor

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.talnolor.data.Location
import de.talnolor.positioning.GeoPositioning
import de.talnolor.spf.R
import java.util.concurrent.Executors

/**
 * The location search's data: for an empty input the current position entry and the history of
 * picked locations; for a text the matching history entries (with [autoComplete]), then the
 * matches of the HCI server (unless [offlineOnly]) and of the contacts. [locationTypes] is a mask
 * of location types to keep (0 keeps all). The HCI location match takes no [requestFilter].
 */
class DefaultLocationDataSource(
    context: Context,
    private val showFavorites: Boolean,
    offlineOnly: Boolean,
    private val autoComplete: Boolean,
    private val locationTypes: Int,
    @Suppress("UNUSED_PARAMETER") requestFilter: String?,
    showCurrentPosition: Boolean,
) : LocationDataSource {
    private val context = context.applicationContext
    private val history = LocationHistory(context)
    private val currentPosition = if (showCurrentPosition) Location(context.getString(R.string.haf_current_position)).apply { type = 98 } else null
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "location-search").apply { isDaemon = true } }
    @Volatile private var generation = 0

    @JvmField
    val sources: Map<LocationSources.Type, LocationProvider> = LinkedHashMap<LocationSources.Type, LocationProvider>().apply {
        if (!offlineOnly) put(LocationSources.Type.HCI, HciLocationProvider())
        put(LocationSources.Type.CONTACTS, ContactLocationDataSource())
    }

    override val favorites = MutableLiveData<List<Location>>()
    override val searchResults = MutableLiveData<List<Location>>()
    override val loadingState = MutableLiveData(false)

    init {
        updateFavorites()
    }

    override fun search(text: String) {
        val current = ++generation
        if (text.isBlank()) {
            updateFavorites()
            searchResults.postValue(emptyList())
            loadingState.postValue(false)
            return
        }
        loadingState.postValue(true)
        executor.execute {
            val found = ArrayList<Location>()
            if (autoComplete) found += history.locations.filter { it.name.contains(text.trim(), ignoreCase = true) }
            val query = LocationQuery().apply { location = Location(text.trim()) }
            for (source in sources.values) {
                if (current != generation) return@execute
                // A source that fails (server unreachable) leaves its part of the list empty.
                found += runCatching { source.fetchLocations(context, query) }.getOrDefault(emptyList())
            }
            if (current != generation) return@execute
            searchResults.postValue(found.filter(::hasListedType).distinctBy { it.name to it.type })
            loadingState.postValue(false)
        }
    }

    override fun setPosition(position: GeoPositioning) {
        currentPosition ?: return
        currentPosition.x = position.longitude
        currentPosition.y = position.latitude
        currentPosition.accuracyInMeters = position.accuracy?.toInt()
        updateFavorites()
    }

    private fun hasListedType(location: Location) = locationTypes == 0 || location.type and locationTypes != 0

    private fun updateFavorites() {
        val entries = ArrayList<Location>()
        currentPosition?.let { entries += it }
        if (showFavorites) entries += history.locations.filter(::hasListedType)
        favorites.postValue(entries)
    }
}
