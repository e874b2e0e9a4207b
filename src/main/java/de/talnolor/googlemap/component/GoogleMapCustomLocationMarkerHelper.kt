package de.talnolor.googlemap.component

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng

import de.talnolor.maps.component.BearingUpdateMode
import de.talnolor.utils.AppUtils

import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Special [GoogleMapMyLocationMarkerRotationHelper] to replace the default My Location Marker.
 */
class GoogleMapCustomLocationMarkerHelper(@JvmField val icon: Bitmap, @JvmField val circleColor: Int) : GoogleMapMyLocationMarkerRotationHelper() {

    @JvmField
    var locationMarker: Marker? = null
    @JvmField
    var accuracyCircle: Circle? = null

    /**
     * Show the custom location marker and accuracy circle and start listening for rotation updates.
     */
    @SuppressLint("MissingPermission")
    override fun start() {
        // Guard against a second start(): without it another marker and circle would be added and
        // the first pair could never be removed. stop() resets both to null, so start() works
        // again afterwards.
        if (locationMarker != null) {
            return
        }

        // disable the googleMap's "my location" marker
        googleMap.setMyLocationEnabled(false)

        // create a new marker with the defined icon
        val markerOptions = MarkerOptions()
        markerOptions.icon = BitmapDescriptorFactory.fromBitmap(icon)
        markerOptions.anchorU = 0.5f
        markerOptions.anchorV = 0.5f
        markerOptions.flat = true
        markerOptions.zIndex = 10000.0f

        // The marker is created hidden at a placeholder position, and nothing in start() moves it
        // or makes it visible.
        markerOptions.position(LatLng(0.0, 0.0))
        markerOptions.visible = false

        locationMarker = googleMap.addMarker(markerOptions)

        // create a new accuracy circle
        val circleOptions = CircleOptions().apply {
            fillColor = ColorUtils.setAlphaComponent(circleColor, 50)
            strokeWidth = 2.5f
            strokeColor = circleColor
            // The circle's zIndex (10001) is above the marker's (10000), so the circle is drawn
            // over the marker.
            zIndex = 10001.0f
            center = LatLng(0.0, 0.0)
            visible = false
        }
        accuracyCircle = googleMap.addCircle(circleOptions)

        // start listening for rotation updates
        bearingHelper?.run {
            enabled = true
            start {
                locationMarker?.rotation = it
            }
        }
    }

    /**
     * Intentionally empty: the marker rotation only follows the bearing helper callback registered
     * in start().
     */
    override fun setBearingUpdateMode(mode: BearingUpdateMode) {}

    /**
     * Stop listening for rotation updates and remove the custom marker and accuracy circle.
     */
    @SuppressLint("MissingPermission")
    override fun stop() {
        val context = context
        // The map's own location layer is re-enabled only with a context and fine location
        // permission. Otherwise it stays off.
        if (context != null && AppUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // show the default googleMap's "my location" marker again if we have the required permissions
            googleMap.setMyLocationEnabled(true)
        }
        bearingHelper?.stop()

        // remove our custom my locations marker
        locationMarker?.remove()
        locationMarker = null
        accuracyCircle?.remove()
        accuracyCircle = null
    }


    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
