package app.talnolor

/** A tab of the location screen: its info, or its departure or arrival board. */
enum class MessageLevel { INFO, DEPARTURE, ARRIVAL }
