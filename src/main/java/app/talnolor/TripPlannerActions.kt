package app.talnolor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import de.talnolor.data.Location

/** How the start and target of a trip change: swapped. */
enum class DirectionAction { SWAP }

/** A request of a location source: the device's last known position. */
class LocationRequest {
    enum class Type { LAST_LOCATION }
}

/** The start and target inputs of the trip planner. */
class TripInputs {
    val start = MutableLiveData<Location?>()
    val target = MutableLiveData<Location?>()

    fun swapDirection(action: DirectionAction) {
        when (action) {
            DirectionAction.SWAP -> start.value = target.value.also { target.value = start.value }
        }
    }
}

/** The trip planner's state: its inputs and the texts shown from them. */
class TripState {
    val inputs = TripInputs()
    val header = MutableLiveData<String>()
    val dateText = MutableLiveData<String>()
    val locationTexts = MutableLiveData<Pair<String, String>>()
    var time: DateTime = DateTime()

    fun updateHeader() {
        header.value = "${inputs.start.value?.name.orEmpty()} → ${inputs.target.value?.name.orEmpty()}"
    }

    fun updateDate() {
        dateText.value = java.text.DateFormat.getDateTimeInstance().format(java.util.Date(time.fields.millis))
    }

    fun updateLocations() {
        locationTexts.value = inputs.start.value?.name.orEmpty() to inputs.target.value?.name.orEmpty()
    }
}

/** The trip planner's time. */
class TimeState {
    private var time = DateTime()

    fun get(): DateTime = time

    fun set(time: DateTime) {
        this.time = time
    }
}

/** Which view gets the screen reader's focus after the next layout. */
class FocusState {
    var focusTarget = 0
}

/** A source of locations that is asked for one of its kinds. */
fun interface TripLocationSource {
    fun request(type: LocationRequest.Type)
}

/** The actions of the trip planner's inputs. */
open class TripPlannerActions(val context: Context, private val source: TripLocationSource) {
    val tripState = TripState()
    val timeState = TimeState()
    val focusState = FocusState()
    var layoutRefreshes = 0
        private set

    fun refreshLayout() {
        layoutRefreshes++
    }

    fun locationSource(): TripLocationSource = source
}
