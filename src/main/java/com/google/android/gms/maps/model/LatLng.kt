package com.google.android.gms.maps.model

/** Stand-in for play-services-maps' LatLng (not served): a point in degrees. */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
