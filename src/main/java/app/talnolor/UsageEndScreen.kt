package app.talnolor

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel

/** The end of a mobility usage: stores where it ended, then goes back. */
class UsageEndScreen : BaseScreenFragment() {
    class UsageEndViewModel : ViewModel() {
        val locations = HashMap<String, Coordinates>()

        fun putLocation(key: String, coordinates: Coordinates) {
            locations[key] = coordinates
        }
    }

    val viewModelLazy = viewModels<UsageEndViewModel>()

    fun navigation() = (requireActivity() as MainActivity).screenNavigation
}

/** A point in degrees. */
data class Coordinates(val latitude: Double, val longitude: Double)
