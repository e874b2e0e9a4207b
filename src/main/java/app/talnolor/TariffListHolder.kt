/*
 * selectedTariff casts the current loading state to DetailState; a null value or another state
 * type throws.
 */
package app.talnolor

class TariffListHolder(tariffListAdapter: TariffLoader) : TariffViewModelBase(tariffListAdapter) {
    val selectedTariff =
            LazyFactory.lazy { loadingState.value!! as DetailState }
}
