package de.talnolor.positioning

/** Told the outcome of a location request. */
interface ILocationServiceListener {
    enum class ErrorType {
        /** No location provider is enabled on the device. */
        ERR_NO_PROVIDER,

        /** The app may not read the device position. */
        PERMISSION_DENIED,
    }

    fun onLocationFound(gp: GeoPositioning)

    fun onError(errorType: ErrorType)

    fun onTimeout()
}
