package app.talnolor

/** Requests the tariffs for the filtered locations; run, it searches a tariff request given from outside and shows the outcome. */
class LocationFilterTask(val tariffRepository: TariffRepository) : Runnable {
    private var search: () -> Unit = {}

    constructor(resolver: TariffRequestResolver, @Suppress("UNUSED_PARAMETER") state: SearchState, handler: TariffSearchResultHandler) : this(TariffRepository { }) {
        search = {
            val (loader, outcome) = resolver.resolve(handler.context)
            de.talnolor.utils.AppUtils.runOnUiThread { handler.onResult(loader, outcome) }
        }
    }

    override fun run() = search()
}

/** Loads tariffs for request parameters. */
fun interface TariffRepository {
    fun request(params: TalnolorTariffRequestParams)
}

/** The parameters of a tariff request. */
class TalnolorTariffRequestParams

/** Shows a list of results. */
fun interface ResultListPresenter {
    fun showResults(results: List<Any?>)
}
