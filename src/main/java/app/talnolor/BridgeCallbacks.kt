package app.talnolor

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.positioning.GeoPositioning

/** Opens the menu of a stop of "my train". */
fun interface StopMenuListener {
    fun showStopMenu(location: Stop, view: View)
}

/** A host of views; its listener has nothing to be told yet. */
class ViewHost {
    interface Listener
}

/** Handles the back button; returns whether it did something. */
fun interface BackHandler {
    fun run(): Boolean
}

/** A screen with a take-me-there row whose pick goes into [locationInput]. */
interface TakeMeThereHost {
    /** An input of a location. */
    fun interface LocationInput {
        fun setLocation(location: Location?)
    }

    val locationInput: LocationInput
}

/** The icon an option shows. */
class IconViewModel : ViewModel() {
    val icon = MutableLiveData<android.graphics.drawable.Drawable?>()
}

/** A screen that shows a stack of screens of its own [viewNavigation]. */
interface StackScreen {
    val viewNavigation: NavigationState
}

/** The filter of the events map: the time of the events shown. */
class EventFilterViewModel : ViewModel() {
    val dateTime = MutableLiveData<DateTime?>()

    fun setDateTime(date: DateTime?) {
        dateTime.value = date
    }
}

/** Location suggestions for a position: the stations near it and, second, the places near it. */
class LocationSuggestionViewModel : ViewModel() {
    val suggestions = MutableLiveData<List<LocationItem>>()
    var primaryOption: List<Location> = emptyList()
    var secondaryOption: List<Location> = emptyList()
}

/** The suggestions for a position. */
object PositionLocations {
    /** [primary] and then [secondary], each nearest to [position] first; none without a position. */
    @JvmStatic
    fun collect(position: GeoPositioning?, primary: List<Location>, secondary: List<Location>): List<Location> {
        val point = position?.point ?: return emptyList()
        val byDistance = compareBy<Location> {
            FloatArray(1).also { d -> android.location.Location.distanceBetween(point.latitudeE6 / 1e6, point.longitudeE6 / 1e6, it.y / 1e6, it.x / 1e6, d) }[0]
        }
        return primary.sortedWith(byDistance) + secondary.sortedWith(byDistance)
    }
}

/** The stdlib's collection size helper (kept internal by kotlin-stdlib). */
object CollectionUtils {
    @JvmStatic
    fun sizeOrDefault(iterable: Iterable<*>, default: Int): Int = if (iterable is Collection<*>) iterable.size else default
}
