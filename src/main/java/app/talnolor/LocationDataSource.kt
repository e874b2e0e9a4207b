package app.talnolor

import androidx.lifecycle.LiveData
import de.talnolor.data.Location
import de.talnolor.positioning.GeoPositioning

/** The locations a location search lists: fixed entries for an empty input, and results of a search text. */
interface LocationDataSource {
    val favorites: LiveData<List<Location>>
    val searchResults: LiveData<List<Location>>
    val loadingState: LiveData<Boolean>

    /** Starts a search for [text]; an empty text clears the results. */
    fun search(text: String)

    fun setPosition(position: GeoPositioning)
}
