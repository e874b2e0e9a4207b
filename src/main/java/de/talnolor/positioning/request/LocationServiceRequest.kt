package de.talnolor.positioning.request

import de.talnolor.positioning.ILocationServiceListener

/**
 * A request for the device position: one fix (within [timeout] ms, 0 for none) or, with an
 * [interval], updates until it is canceled.
 */
class LocationServiceRequest(val listener: ILocationServiceListener) {
    var timeout = 0L
        private set
    var interval = 0L
        private set
    val constraints = ArrayList<LocationRequestConstraint>()

    fun setTimeout(timeout: Long): LocationServiceRequest = apply { this.timeout = timeout }

    fun setInterval(interval: Long): LocationServiceRequest = apply { this.interval = interval }

    fun addConstraint(constraint: LocationRequestConstraint) {
        constraints.add(constraint)
    }
}
