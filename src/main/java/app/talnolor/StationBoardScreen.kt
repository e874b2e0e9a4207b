package app.talnolor

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.utils.livedata.Event
import java.lang.ref.WeakReference

/** A departure or arrival board of a station: its date, title, info and hint texts and rows come from its [viewModel]. */
open class StationBoardScreen : BaseScreenFragment() {
    lateinit var viewModel: StationBoardViewModel
    var dateView: TextView? = null
    var infoView: TextView? = null
    var hintView: TextView? = null

    /** The context that the screen's texts are formatted in. */
    class ScreenContext(val context: Context)

    val screenContext = lazy { ScreenContext(requireContext()) }
    val adapter = BoardAdapter(this)

    /** The rows of the board; they follow the entries of [source] while the owner in [lifecycleOwnerRef] lives. */
    class BoardAdapter(owner: LifecycleOwner) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var source: LiveData<List<JourneyDetails>>? = null
        val lifecycleOwnerRef = WeakReference(owner)
        private var rows: List<JourneyDetails> = emptyList()
        val observer = Observer<List<JourneyDetails>?> {
            rows = it.orEmpty()
            notifyDataSetChanged()
        }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            (holder.itemView as TextView).text = "${StopTimeHelper.getTime(row.stop, true).let { "%02d:%02d".format(it / 60 % 24, it % 60) }} ${row.journey.name} ${row.journey.destination.orEmpty()}"
        }
    }
}

/** The board of [searchParams]: its rows ([entries]) once [search] found them ([result]), its texts and messages. */
class StationBoardViewModel(application: Application, var searchParams: SearchParams) : AndroidViewModel(application) {
    val requestParams: SearchParams get() = searchParams
    val title: String get() = searchParams.location.name
    val entries = MutableLiveData<List<JourneyDetails>>()
    val result = MutableLiveData<EntryList?>()
    val infoText = MutableLiveData<CharSequence?>()
    val hintText = MutableLiveData<CharSequence?>()
    val messageEvent = MutableLiveData<Event<CharSequence>>()

    /** Loads the board of [params] in the background; a failure comes as a message. */
    fun search(params: SearchParams) {
        searchParams = params
        val state = StationBoardState(params).load(getApplication())
        state.result.observeForever { list ->
            result.value = list
            entries.value = list?.entries.orEmpty()
        }
        state.error.observeForever { error -> error?.let { messageEvent.value = Event(it.message ?: it.toString()) } }
    }
}

/** Whether the board lists departures (else arrivals). */
val SearchParams.isDeparture: Boolean get() = departure

/** Rebuilds [fragment]'s menu when its data changes (DispatchingObserver 6: the board's entries). */
class FragmentLiveDataObserver<T>(private val fragment: androidx.fragment.app.Fragment, @Suppress("UNUSED_PARAMETER") kind: Int) : Observer<T> {
    override fun onChanged(value: T) {
        fragment.activity?.invalidateOptionsMenu()
    }
}

/** Tells on [screen]'s info view when a search found no board ([EntryList] null or empty). */
class ScreenLiveDataObserver(private val screen: StationBoardScreen, @Suppress("UNUSED_PARAMETER") kind: Int) : Observer<EntryList?> {
    override fun onChanged(value: EntryList?) {
        if (value == null || value.size == 0) screen.viewModel.infoText.value = screen.getString(de.talnolor.spf.R.string.haf_stationtable_empty)
    }
}

/** Shows a message of [screen]'s board as a toast. */
class ScreenEventHandler(private val screen: StationBoardScreen, @Suppress("UNUSED_PARAMETER") kind: Int) {
    operator fun invoke(message: CharSequence) {
        android.widget.Toast.makeText(screen.requireContext(), message, android.widget.Toast.LENGTH_LONG).show()
    }
}
