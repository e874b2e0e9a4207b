package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * The dial-request (dial-a-ride) screen: start and target come from the location search; a new
 * request in the view model is searched at HCI and, once found, shown on the [DialResultScreen].
 */
class DialRequestScreen : BaseScreenFragment() {
    private var start: Location? = null
    private var target: Location? = null

    fun provideTalnolorViewNavigation(): NavigationState = getNavigation()

    /** Activity-scoped, so the requests sent outlive the screen while the location search shows. */
    fun getViewModel(): DialRequestViewModel = ViewModelProvider(requireActivity()).get(DialRequestViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_dial_request, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_nav_title_dialrequest)
        val startView = view.findViewById<TextView>(R.id.input_start)
        val targetView = view.findViewById<TextView>(R.id.input_target)
        startView.text = start?.name
        targetView.text = target?.name
        val startPicker = LocationPickerLauncher(viewLifecycleOwner, getNavigation(), "DialRequestScreen.start")
        startPicker.observeLocation { start = it; startView.text = it?.name }
        val targetPicker = LocationPickerLauncher(viewLifecycleOwner, getNavigation(), "DialRequestScreen.target")
        targetPicker.observeLocation { target = it; targetView.text = it?.name }
        startView.setOnClickListener { startPicker.openLocationSearch(LocationSearchConfiguration(), null) }
        targetView.setOnClickListener { targetPicker.openLocationSearch(LocationSearchConfiguration(), null) }

        val viewModel = getViewModel()
        val last = view.findViewById<View>(R.id.button_dial_last)
        ViewUtils.setVisible(last, viewModel.history.isNotEmpty())
        last.setOnClickListener { (navigationState as ScreenNavigation).navigate(DialResultScreen(), null, 7) }
        view.findViewById<View>(R.id.button_search).setOnClickListener {
            val from = start
            val to = target
            if (from != null && to != null) viewModel.requestState.params.value = ConnectionRequest(from, to, DateTime())
        }
        // The request present when observing starts is not searched again; each new one is.
        val params = viewModel.requestState.params
        if (params.value == null) params.value = ConnectionRequest()
        val loading = view.findViewById<View>(R.id.dial_loading)
        var isFirstEmission = true
        params.observe(viewLifecycleOwner, Observer { request ->
            if (isFirstEmission) {
                isFirstEmission = false
                return@Observer
            }
            lifecycleScope.launch { showRequest(request, loading) }
        })
    }

    /** Searches [request] at HCI, showing [view] while it takes long; a found request opens the result. */
    suspend fun showRequest(request: ConnectionRequest?, view: View) {
        if (request != null) coroutineScope { dialRequestLoading(this@DialRequestScreen, request, view) }
    }
}

/** The dial-request screen's state: the request being edited and the requests already sent. */
class DialRequestViewModel : ViewModel() {
    val requestState = RequestState()
    val history = ArrayList<ConnectionRequest>()

    class RequestState {
        val params = MutableLiveData<ConnectionRequest>()
    }
}

/** The screen that shows the last dial request sent: its start, target and time. */
class DialResultScreen : BaseScreenFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_dial_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_nav_title_dialrequest)
        val request = ViewModelProvider(requireActivity()).get(DialRequestViewModel::class.java).history.lastOrNull() ?: return
        val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(request.date.fields.millis))
        (view as TextView).text = getString(R.string.haf_dial_request_sent, request.origin?.name, request.destination?.name, time)
    }
}
