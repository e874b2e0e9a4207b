/*
 * Adds a connection to the map and then focuses either the whole connection or one section,
 * depending on what the booking target is. run suspends while it waits for the map data, and it
 * returns quietly if the screen has no map model, adding yields no deferred result, or the awaited
 * data is null.
 */
package app.talnolor

import android.content.Context

import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.data.MapData

class TaxiMapDataTask {
    private val screen: LocationFragment;
    private val mapViewModel: MapViewModel;
    private val connection: Connection
    private val target: BookingTarget

    constructor(
        screen: LocationFragment,
        connection: Connection,
        destination: BookingTarget,
        mapViewModel: MapViewModel
    ) {
        this.screen = screen;
        this.connection = connection;
        this.target = destination;
        this.mapViewModel = mapViewModel;
    }

    suspend fun run() {
        // Adding goes through the screen's current map model, while showing goes through the
        // mapViewModel given to the constructor; the two may be different objects.
        val mapModel: MapViewModel = screen.mapModel ?: return
        val mapDataDeferred = mapModel.addToMapAsync(connection) ?: return
        val mapData: MapData = mapDataDeferred.await() ?: return
        // A Connection target shows the whole connection with a route built from its first
        // section, and a Section target shows only that leg. Any other target is added to the map
        // but not focused.
        if (target is Connection) {
            val context: Context = screen.requireContext();
            val section: Section = connection.getSection(0);
            mapViewModel.showConnection(mapData, true, MapRouteUtils.buildRoute(context, connection, section))
        } else if(target is Section) {
            val context: Context = screen.requireContext();
            mapViewModel.showLeg(target, true, MapRouteUtils.buildRoute(context, connection, target));
        }
    }
}
