package app.talnolor

import de.talnolor.data.GeoPoint
import de.talnolor.data.GeoRect
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCIGeoRect

/** The rectangle as map coordinates; null when a corner is missing. */
fun HCIGeoRect.toGeoRect(): GeoRect? {
    val ll = llCrd?.toGeoPoint() ?: return null
    val ur = urCrd?.toGeoPoint() ?: return null
    return GeoRect(ll, ur)
}

private fun HCICoord.toGeoPoint(): GeoPoint? {
    val lon = x ?: return null
    val lat = y ?: return null
    return GeoPoint(lat / 1e6, lon / 1e6)
}
