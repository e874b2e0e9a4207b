package app.talnolor

/** Makes the requests for location queries. */
interface RequestFactory {
    /** One kind of request that a factory offers: its [mode], [value] and whether it is [enabled]. */
    abstract class Request(val mode: RequestOptions.Mode, val value: Int, val enabled: Boolean) {
        /** A request for [query], not yet started. */
        abstract fun createRequest(query: LocationQuery?): PositionRequest
    }
}

/** The [RequestFactory] of the requests that need an app [context] to reach their sources. */
class LocationRequestFactory(val context: android.content.Context) : RequestFactory
