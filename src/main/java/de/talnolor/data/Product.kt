package de.talnolor.data

import java.io.Serializable

/** A product (train, tram, bus, ...) by its class bit. */
data class Product(val productClass: Int) : Serializable

/** The colours of a location's icon; 0 is unset. */
data class LocationIcon(val backgroundColor: Int, val foregroundColor: Int) : Serializable
