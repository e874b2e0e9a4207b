package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

/** Stand-in for play-services-maps' CameraUpdate (not served): the camera's new [target] and/or [zoom]. */
class CameraUpdate(@JvmField val target: LatLng?, @JvmField val zoom: Float?)
