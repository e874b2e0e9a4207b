package de.talnolor.location.stationtable

import de.talnolor.data.Location

/** Options of the station board overview. */
object StationTableOverviewOptions {
    /** Told the location picked for the board. */
    fun interface LocationSelectionListener {
        fun onLocationSelected(location: Location?)
    }
}
