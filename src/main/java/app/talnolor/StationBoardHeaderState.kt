package app.talnolor

import android.app.Application
import de.talnolor.data.Location

/** A result that has a location. */
interface PositionResult {
    val location: Location?
}

/** The header of a station board: its station, the board's entries, and whether it shows the station's details. */
class StationBoardHeaderState(val application: Application, override var location: Location) : PositionResult {
    var stationData: EntryList? = null
        private set
    var showsDetails = true
        private set

    fun setStationData(data: EntryList?) {
        stationData = data
    }

    fun setShowsDetails(shows: Boolean) {
        showsDetails = shows
    }
}
