package app.talnolor

/** Requests the tariffs for the filtered locations. */
class LocationFilterTask(val tariffRepository: TariffRepository)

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
