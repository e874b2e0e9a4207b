package de.talnolor.maps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/** A compass needle turned to an orientation in degrees. */
class CompassView(context: Context) : AppCompatImageView(context) {
    fun setOrientation(degrees: Float) {
        rotation = degrees
    }
}
