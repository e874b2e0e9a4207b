package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** Stand-in for play-services-maps' BitmapDescriptor (not served): the image of a marker. */
class BitmapDescriptor(@JvmField val bitmap: Bitmap)

/** Stand-in for play-services-maps' BitmapDescriptorFactory (not served). */
object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
