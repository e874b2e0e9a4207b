/*
 * Exposes a tariff loader's state to the UI as LiveData and derives flags from it. The loader's
 * loading signal is split by its isRefreshable flag into isLoading, when not refreshable, and
 * isRefreshable, when refreshable. Derived values are recomputed only when their source LiveData
 * emits.
 */
package app.talnolor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

abstract class TariffViewModelBase(val tariffLoader: TariffLoader) : ViewModel() {
    val loadingState: LiveData<LoadingState> = tariffLoader.loadingState
    val isLoading: LiveData<Boolean> =
        Transformations.map(tariffLoader.isLoading) { tariffLoader.isRefreshable.value!!.not() && it }
    val hasFilterInfo: LiveData<Boolean> = Transformations.map(tariffLoader.filterInfo) { it != null }
    val refreshableFlag = MutableLiveData<Boolean>(false)
    val isRefreshable: LiveData<Boolean> =
        Transformations.map(tariffLoader.isLoading) { tariffLoader.isRefreshable.value!! && it }
    val isRefreshing = MutableLiveData<Boolean>(false)
    val tariffName: MutableLiveData<String> = tariffLoader.name
    val hasVariants: LiveData<Boolean?> = Transformations.map(tariffLoader.variantList) { it?.isNotEmpty() }
    val variantList: LiveData<List<TariffVariantData>> = tariffLoader.variantList
    /**
     * True only for an empty list; a null list maps to false, so isSpinnerVisible below becomes
     * true.
     */
    val spinnerVisibility: LiveData<Boolean> = Transformations.map(variantList) { it?.isEmpty() ?: false }
    /**
     * Inverts the value above: a non-empty or null list gives true, an empty list gives false.
     */
    val isSpinnerVisible: LiveData<Boolean?> = Transformations.map(spinnerVisibility) { it?.not() }
}
