package app.talnolor

import de.talnolor.data.Location

/** The station board screen; shows the board of [location]. */
class StationTableScreen : BaseScreenFragment() {
    var location: Location? = null
        private set

    fun applyLocation(location: Location?) {
        this.location = location
    }
}
