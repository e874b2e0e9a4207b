package app.talnolor

import de.talnolor.data.Location

/** A location as a row of a list of suggestions or results. */
class LocationItem(val location: Location)
