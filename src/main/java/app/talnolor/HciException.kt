package app.talnolor

/** The HCI server answered a request with an error code ([err], e.g. "LOCATION") instead of a result. */
class HciException(val err: String?, message: String?) : Exception(message)
