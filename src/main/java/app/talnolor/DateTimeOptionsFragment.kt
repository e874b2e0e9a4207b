package app.talnolor

import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope

/** The date and time options screen; its view model holds the picked time. */
class DateTimeOptionsFragment : BaseScreenFragment() {
    class DateTimeViewModel : ViewModel() {
        val selection = MutableLiveData<DateTimeSelection>()
    }

    private val model by viewModels<DateTimeViewModel>()

    fun viewModel(): DateTimeViewModel = model
}

/** Puts a selection into the view model. */
class SelectionUpdateJob(
    private val viewModel: DateTimeOptionsFragment.DateTimeViewModel,
    private val selection: DateTimeSelection,
    @Suppress("UNUSED_PARAMETER") unused: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.selection.value = selection
    }
}
