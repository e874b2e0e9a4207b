/*
 * Decides whether a map tap hit the current location marker once the last known position is handed
 * to set. It projects that position and the tap target to screen pixels through the host component
 * and compares their distance with a touch radius. A hit starts a background location lookup whose
 * result reaches the component's map event callback as a location click. Any other outcome falls
 * back to the host's generic map click handling. No state is kept beyond the host and the tap
 * target given at construction.
 */
package de.talnolor.googlemap.component

import android.os.RemoteException
import android.view.ViewConfiguration

import com.google.android.gms.maps.model.LatLng

import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.googlemap.R
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.events.LocationGeoEvent
import de.talnolor.maps.listener.MapEventCallback
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationService
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.LocationUtils

import app.talnolor.LocationCallbackDispatcher
import app.talnolor.LocationLookupTask
import app.talnolor.WrappedRemoteException

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * A callback which handles tap gestures on the current location marker/accuracy circle.
 */
open class GoogleMapLocationTapCallback(
    @JvmField val host: GoogleMapComponent.MapClickHandler,
    @JvmField val target: LatLng?,
) : LocationService.LastLocationCallback {

    /**
     * geoPositioning may be null; then no hit is possible and the tap is handled as an ordinary
     * map click.
     */
    override fun set(geoPositioning: GeoPositioning?) {
        val googleMap = host.component.getGoogleMap()

        if (host.component.callback == null || googleMap == null) {
            // no map event callback or no map: invoke the generic click handling
            host.handleMapClick(target)
            return
        }

        var hitLocation = false
        if (target != null && geoPositioning != null && host.component.getGoogleMap() != null) {
            // A RemoteException from the map is rethrown wrapped in WrappedRemoteException instead
            // of being counted as a miss.
            val myLocationEnabled = try {
                googleMap.isMyLocationEnabled()
            } catch (e: RemoteException) {
                throw WrappedRemoteException(e)
            }
            // With the map's own location layer disabled, no hit test runs and the tap goes to the
            // generic handler.
            if (myLocationEnabled) {
                val currentLocation = geoPositioning.point
                val tapTarget = GeoPoint(target.latitude, target.longitude)
                val currentLocationPixels = host.component.toPixels(currentLocation, null)
                val tapTargetPixels = host.component.toPixels(tapTarget, null)

                // If either point cannot be projected and toPixels returns null, hitLocation stays
                // false.
                if (currentLocationPixels != null && tapTargetPixels != null) {
                    val deltaX = abs(currentLocationPixels.x - tapTargetPixels.x)
                    val deltaY = abs(currentLocationPixels.y - tapTargetPixels.y)
                    // The allowed radius is the system touch slop plus the marker radius
                    // dimension, both in pixels; for example, a slop of 24 px and a radius of 20
                    // px accept taps up to 44 px away.
                    val requiredDelta =
                        ViewConfiguration.get(host.component.context).scaledTouchSlop +
                            host.component.context.resources.getDimensionPixelSize(R.dimen.haf_map_location_marker_radius)
                    // Straight-line pixel distance; for example, deltas of 30 and 40 give 50,
                    // which misses against a 44 px limit.
                    val actualDelta = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble())

                    hitLocation = actualDelta <= requiredDelta
                }
            }
        }

        if (hitLocation) {
            // if the click was actually on the local location marker/accuracy circle:
            // fire a location click event!
            val point = geoPositioning!!.point
            val context = host.component.context
            val accuracyInMeters = LocationUtils.getAccuracyInMeters(geoPositioning)
            val locationCallback = object : LocationCallbackDispatcher(host.component.callback) {
                override fun deliver(caller: Any, location: Location) {
                    (caller as MapEventCallback).onLocationClicked(LocationGeoEvent(location, LocationParams(location, LocationParamsType.NORMAL)))
                }
            }
            if (context != null) {
                // With a null context no lookup starts, so a hit then produces no event at all,
                // not even the generic click.
                ConcurrencyUtils.runOnBackgroundThread(LocationLookupTask(locationCallback, context, point, 98, accuracyInMeters))
            }
        } else {
            // invoke the generic click handling
            host.handleMapClick(target)
        }
    }

}
