package app.talnolor

class ContextualRequest(
    val owner: LocationRequestFactory,
    options: RequestOptions.Mode, value: Int, enabled: Boolean
) : RequestFactory.Request(options, value, enabled) {
    override fun createRequest(query: LocationQuery?): PositionRequest {
        // query is wrapped as a one-element array even when null.
        return PositionRequest(ContextLocationSource(owner.context), arrayOf(query))
    }
}
