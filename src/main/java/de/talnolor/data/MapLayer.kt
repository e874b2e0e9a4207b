package de.talnolor.data

/**
 * A tile layer that a map can show: [url] is its template with {host} for one of [subdomains]
 * (comma-separated); [opacity] and the zoom range are null when not given.
 */
data class MapLayer(
    val id: String?,
    val url: String?,
    val subdomains: String?,
    val label: String?,
    val icon: String?,
    val attribution: String?,
    val show: Boolean,
    val selectable: Boolean,
    val opacity: Int?,
    val zoomMin: Int?,
    val zoomMax: Int?,
    val initialArea: GeoRect?,
    val extent: GeoRect?
)
