package app.talnolor

import de.talnolor.data.Location

/** Takes a station picked for a screen, with a code that tells the picking context. */
interface StationSetter {
    fun setLocation(station: Location?, code: Int)
}
