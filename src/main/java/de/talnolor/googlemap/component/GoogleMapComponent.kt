package de.talnolor.googlemap.component

import android.content.Context
import android.graphics.Point
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import de.talnolor.data.GeoPoint
import de.talnolor.maps.events.CameraEvent
import de.talnolor.maps.MapAnimationCallback
import de.talnolor.maps.listener.MapEventCallback
import de.talnolor.positioning.LocationService
import de.talnolor.utils.AppUtils

/** The map component over a Google map: taps on it go to [callback]. */
class GoogleMapComponent(val context: Context, private var googleMap: GoogleMap?) {
    var callback: MapEventCallback? = null

    /** True while the component is on screen; camera moves meanwhile are kept in [pendingCameraEvent]. */
    var isAdded = false
    var pendingCameraEvent: CameraEvent? = null

    /** A camera move of this component that is told on; a canceled one is dropped. */
    class CameraTask(val component: GoogleMapComponent, val event: CameraEvent) {
        @Volatile
        var isCanceled = false
    }

    fun getGoogleMap(): GoogleMap? = googleMap

    fun setGoogleMap(map: GoogleMap?) {
        googleMap = map
    }

    /** Shows the device position on the map where the app may read it. */
    fun setUpMap() {
        googleMap?.isMyLocationEnabled = AppUtils.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Takes the map once it is ready and tells [callback]. */
    class MapReadyHandler(@JvmField val component: GoogleMapComponent)

    /** The view pixel of [point] (written into [reuse] when given), or null without a map. */
    fun toPixels(point: GeoPoint, reuse: Point?): Point? {
        val pixel = googleMap?.toScreenLocation(LatLng(point.latitudeE6 / 1e6, point.longitudeE6 / 1e6)) ?: return null
        return reuse?.apply { set(pixel.x, pixel.y) } ?: pixel
    }

    /** The map a camera move animates: its Google map. */
    class MapHandle(val delegate: GoogleMap)

    /** An animation of the camera, with the callback told when it ends. */
    fun interface CameraAnimation {
        fun callback(): MapAnimationCallback?
    }

    /** A camera move of [map]; without an update, [fallback] runs instead. */
    class CameraMove(val animation: CameraAnimation, val map: MapHandle, val fallback: Runnable)

    /** Runs work for the map and tells when it has run ([executed]). */
    class RunnableHandler {
        @Volatile
        var executed = false
    }

    /** The URL providers of the tile layers shown on the map. */
    val tileUrlProviders = LinkedHashMap<app.talnolor.MapTileLayer, de.talnolor.maps.TileUrlProvider>()

    /** Generic handling of a tap on the map. */
    class MapClickHandler(@JvmField val component: GoogleMapComponent) {
        fun handleMapClick(target: LatLng?) {
            component.callback?.onMapClicked(target)
        }
    }

    companion object {
        /** Runs [tasks] in order. */
        @JvmStatic
        fun runTasks(vararg tasks: Runnable) = tasks.forEach { it.run() }

        /** Handles a tap on the map at [target]: on the device position's marker, or elsewhere. */
        @JvmStatic
        fun handleTap(component: GoogleMapComponent, target: LatLng?) {
            LocationService(component.context).getLastLocation(GoogleMapLocationTapCallback(MapClickHandler(component), target))
        }

        /** Shows [layer]'s tiles on the map from the URLs of [provider]. */
        @JvmStatic
        fun applyTileUrlProvider(component: GoogleMapComponent, provider: de.talnolor.maps.TileUrlProvider, layer: app.talnolor.MapTileLayer) {
            component.tileUrlProviders[layer] = provider
        }

        /** Keeps [data] to be drawn by the next [applyPendingUpdate]. */
        @JvmStatic
        fun updateMapData(component: GoogleMapComponent, data: de.talnolor.maps.data.MapData?) {
            component.pendingData = data
        }

        /** Draws the waiting map data: a marker at each of its points. */
        @JvmStatic
        fun applyPendingUpdate(component: GoogleMapComponent) {
            val data = component.pendingData ?: return
            component.pendingData = null
            data.points.forEach { component.googleMap?.addMarker(com.google.android.gms.maps.model.MarkerOptions().position(LatLng(it.latitudeE6 / 1e6, it.longitudeE6 / 1e6))) }
        }
    }

    /** Map data waiting to be drawn. */
    var pendingData: de.talnolor.maps.data.MapData? = null
}
