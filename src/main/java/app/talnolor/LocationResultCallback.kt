package app.talnolor

import java.io.Serializable

/** Where a location search delivers: the result key of the asking screen and the id it gets back. */
class LocationResultCallback(@JvmField val requestKey: String, @JvmField val resultId: Serializable?) : Serializable
