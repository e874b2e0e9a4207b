package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.data.Location
import de.talnolor.positioning.GeoPositioning
import de.talnolor.utils.CurrentPositionResolver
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

    // ActionClickListener 3: the search's place, filled with the device position
    var positionResolver: CurrentPositionResolver? = null
    lateinit var locationInput: TextView
    lateinit var currentPositionButton: View

    /** Writes a found position into [input] and enables [button] again. */
    class PositionHandler(private val input: TextView, private val button: View, private val context: Context) : CurrentPositionResolver.Callback {
        override fun onPositionResolved(position: GeoPositioning) {
            input.text = context.getString(de.talnolor.spf.R.string.haf_current_position)
            input.tag = position
            button.isEnabled = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            locationInput = EditText(context).also { addView(it) }
            currentPositionButton = Button(context).apply {
                setText(de.talnolor.spf.R.string.haf_current_position)
                setOnClickListener(ActionClickListener(this@SearchOptionsFragment, 3))
            }.also { addView(it) }
            stateView = TextView(context).also { addView(it) }
        }

    /** Shows the results instead of the options. */
    fun showResults() {
        resultsShown = true
    }

    /** Shows the text of the current search. */
    fun updateSearchState() {
        stateView?.text = viewModel.searchRequest.value?.text.orEmpty()
    }
}
