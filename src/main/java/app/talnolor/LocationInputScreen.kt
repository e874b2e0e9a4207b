package app.talnolor

import de.talnolor.data.Location

/** A screen that works on one location, which other screens can hand it through [applyLocation]. */
open class LocationInputScreen : BaseScreenFragment() {
    var location: Location? = null
        private set

    fun applyLocation(location: Location?) {
        this.location = location
    }
}
