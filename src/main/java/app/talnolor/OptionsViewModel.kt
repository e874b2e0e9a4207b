package app.talnolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the request parameters that an options screen edits; observers of [state] see every change. */
open class OptionsViewModel<RP : OptionsState> : ViewModel() {
    val state = MutableLiveData<RP?>()

    fun setRequestParams(params: RP?) {
        state.value = params
    }

    /** Changes the current parameters in place (none: nothing happens) and tells the observers. */
    fun update(change: (OptionsState) -> Unit) {
        val params = state.value ?: return
        change(params)
        state.value = params
    }
}

/** A screen whose request parameters an option picker changes. */
interface RequestParamOwner {
    fun getViewModel(): OptionsViewModel<ConnectionRequest>
}

/** A picker of one of an option's values. */
interface OptionPicker {
    fun interface Listener {
        fun onIndexChanged(value: Int)
    }
}
