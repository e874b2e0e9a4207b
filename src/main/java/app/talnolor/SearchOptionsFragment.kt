package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.data.Location
import java.lang.ref.WeakReference

/** A search of [text] near [location]; [reset] starts the search over with the default options. */
class SearchRequest(val text: String?, val location: Location?, val reset: Boolean)

/** The search that the search options screen edits. */
class SearchOptionsViewModel : ViewModel() {
    val searchRequest = MutableLiveData<SearchRequest?>()

    fun setSearchRequest(request: SearchRequest) {
        searchRequest.value = request
    }
}

/** The options of a search, and its results once searched. */
class SearchOptionsFragment : BaseScreenFragment() {
    /** Holds the search button weakly, to enable it again once a search is done. */
    class ButtonRef(button: View) {
        val buttonRef = WeakReference(button)
    }

    val viewModel by viewModels<SearchOptionsViewModel>()
    var resultsShown = false
        private set
    private var stateView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).also { stateView = it }

    /** Shows the results instead of the options. */
    fun showResults() {
        resultsShown = true
    }

    /** Shows the text of the current search. */
    fun updateSearchState() {
        stateView?.text = viewModel.searchRequest.value?.text.orEmpty()
    }
}
