package app.talnolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A map layer as a filter dialog lists it: its [value] is what the filter selects. */
class LayerState(val name: String, val value: Any?) {
    override fun toString() = name
}

/** The selection of a filter dialog: the value picked, and how far down the list the picks reached. */
class FilterViewModel : ViewModel() {
    val selection = MutableLiveData<Int?>()
    val position = MutableLiveData(0)
}

/** A dialog that filters what a map shows. */
class FilterDialog : BaseFragment() {
    val viewModel = FilterViewModel()
}
