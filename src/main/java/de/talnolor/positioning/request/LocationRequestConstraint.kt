package de.talnolor.positioning.request

import de.talnolor.positioning.GeoPositioning

/** Asks for a fresh fix: a last known position older than [MAX_AGE_MS] does not answer the request. */
object LocationRequestConstraint {
    const val MAX_AGE_MS = 2 * 60 * 1000L

    fun accepts(fix: GeoPositioning, now: Long): Boolean = now - fix.time <= MAX_AGE_MS
}
