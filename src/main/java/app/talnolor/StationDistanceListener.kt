/*
 * Forwards map station events to a StationSetter together with a distance. The start location uses
 * farDistance (200 by default), and a near location uses nearDistance (100 by default).
 */
package app.talnolor

import de.talnolor.data.Location
import de.talnolor.map.viewmodel.MapViewModel

class StationDistanceListener(
    stationSetter: StationSetter,
    nearDistance: Int = 100,
    farDistance: Int = 200
) : MapViewModel.StationListener {

    val farDistance = farDistance;
    val nearDistance = nearDistance;
    val stationSetter = stationSetter
    override fun onStartLocation(location: Location) {
        stationSetter.setLocation(location, farDistance)
    }

    override fun onNearLocation(location: Location) {
        stationSetter.setLocation(location, nearDistance)
    }
}
