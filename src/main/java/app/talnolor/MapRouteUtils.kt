package app.talnolor

import android.content.Context

/** Routes of connections on the map. */
object MapRouteUtils {
    /** The line of [section] of [connection]: its stops' places in order (a ride's stops between its ends). */
    fun buildRoute(context: Context, connection: Connection, section: Section): LineString {
        val stops = (section as? JourneySection)?.journey?.allStops?.let { all -> (0 until all.size).map { all.getStop(it) } }
            ?.dropWhile { it.location.name != section.departure.location.name }
            ?.let { rest -> rest.take(rest.indexOfFirst { it.location.name == section.arrival.location.name } + 1) }
        return LineString((stops?.takeIf { it.size >= 2 } ?: listOf(section.departure, section.arrival)).map { it.location.geoPoint })
    }
}
