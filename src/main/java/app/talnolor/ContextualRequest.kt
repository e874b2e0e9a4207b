package app.talnolor

class ContextualRequest(
    val owner: LocationRequestFactory,
    options: RequestOptions.Mode, value: Int, enabled: Boolean
) : RequestFactory.Request(options, value, enabled) {
    override fun createRequest(query: LocationQuery?): PositionRequest {
        // A null query fails when the request runs and reaches its listener as an error.
        return PositionRequest(ContextLocationSource(owner.context), query)
    }
}
