package de.talnolor.maps.component

/** How the my-location marker follows the device's bearing. */
enum class BearingUpdateMode { OFF, COMPASS }
