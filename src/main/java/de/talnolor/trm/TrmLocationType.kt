package de.talnolor.trm

/** Which place of a request tracking names. */
enum class TrmLocationType { ORIGIN, DESTINATION }
