package de.talnolor.maps

/** The URL of a map tile, or null where the layer has none. */
fun interface TileUrlProvider {
    fun getTileUrl(x: Int, y: Int, zoom: Int): String?
}
