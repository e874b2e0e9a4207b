/*
 * Abstract map shape that holds a shape component and exposes it as the wrapped object for a
 * MapView.
 */
package app.talnolor

import de.talnolor.haconmap.view.MapView
import de.talnolor.maps.marker.MapShapeComponent
import de.talnolor.maps.marker.MapShapeWrapper

abstract class BaseMapShape(
    override val mapObjectComponent: MapShapeComponent
) : MapShapeWrapper<MapView>, MapViewShape
