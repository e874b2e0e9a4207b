package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.talnolor.metresBetween
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location

/** Whether [location] is a favourite (a star) and its distance from the device's position. */
class FavoriteAndDistanceView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var location: Location? = null
    var isFavorite = false

    /** Shows the distance from [position]; without a position or place only the star. */
    fun setCurrentLocation(position: GeoPoint?) {
        val target = location
        val distance = if (position == null || target == null) null else metresBetween(Location("", position.longitudeE6, position.latitudeE6), target)
        text = listOfNotNull(if (isFavorite) "★" else null, distance?.let { if (it < 1000) "$it m" else "%.1f km".format(it / 1000.0) }).joinToString(" ")
    }
}
