package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.spf.R
import de.talnolor.ui.view.JourneyDirectionView
import de.talnolor.utils.ViewUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * The stops of a journey with their times: the list part of the journey details. Loads the stop
 * sequence when the journey has none.
 */
class JourneyDetailsFragment : BaseScreenFragment(), JourneyLoadCallback {
    /** The screen that shows this list inside it (the journey details screen). */
    interface Listener

    /** Told of the journey that a refresh of the list loaded. */
    fun interface Callback {
        fun onJourneyChanged(journey: Journey)
    }

    var callback: Callback? = null
    private var loading = false

    var journey: Journey? = null
    private var stopList: LinearLayout? = null
    private var message: TextView? = null

    // The list's state that its binding (SwitchRunnable 18) reads: map beside it on tablets, rows
    // expanded, the adapter with its scroll listener, the head with the journey's messages.
    var mapShown = false
    var container: ViewGroup? = null
    var contentView: View? = null
    var detailsAdapter: JourneyDetailsAdapter? = null
    var expandedState = false
    var directionView: JourneyDirectionView? = null
    var messageAdapter: JourneyMessagesAdapter? = null
    var tariffInfo: String? = null
    var scrollListener: ScrollListener? = null
    val journeyData: Journey? get() = journey

    // What a journey handed over while the screen is up (ActionRunnable2 22) sets: the head, foot and
    // head-info messages and whether the rows show their details.
    var detailsShown = false
    var headerAdapter: JourneyMessagesAdapter? = null
    var footerAdapter: JourneyMessagesAdapter? = null
    var headerInfoAdapter: JourneyMessagesAdapter? = null
    val recyclerView get() = detailsAdapter!!

    /** The journey whose messages the adapters show. */
    fun messageContext(): Journey? = journey

    /** Shows the journey's name and destination in the head. */
    fun updateHeader() {
        directionView?.setJourney(journey, false)
    }

    /** Shows the journey's stops. */
    fun updateContent() {
        detailsAdapter?.expandedState = detailsShown
        detailsAdapter?.data = journey
    }

    /** Scrolls the list to a row the adapter points at. */
    inner class ScrollListener {
        fun onRowSelected(row: View) {
            (contentView as? ScrollView)?.smoothScrollTo(0, row.top)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.container = container
        return inflater.inflate(R.layout.haf_screen_journey_stops, container, false).also { contentView = it }
    }

    /** Shows the empty-state text only while there are no stops. */
    fun updateLayout(view: View) {
        ViewUtils.setVisible(view.findViewById(R.id.text_journey_message), journey?.hasStopSequenceLoaded() != true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_title_journey_details)
        stopList = view.findViewById(R.id.journey_stop_list)
        message = view.findViewById(R.id.text_journey_message)
        detailsAdapter = JourneyDetailsAdapter(stopList!!)
        val current = journey ?: ScreenArgumentCodec.decodeJourney(requireArguments().getString(EXTRA_JOURNEY))
        directionView = view.findViewById<JourneyDirectionView>(R.id.text_journey_name).apply { setJourney(current, false) }
        when {
            current != null && current.hasStopSequenceLoaded() -> onJourneyLoaded(current)
            loading || current == null -> message?.setText(R.string.haf_journey_loading)
            else -> refresh(current)
        }
    }

    /** Shows that the stops are being loaded, by whoever loads them. */
    fun showLoadingState() {
        loading = true
        message?.setText(R.string.haf_journey_loading)
    }

    /** Loads the stops of the shown journey again; the callback is told the loaded journey. */
    fun refresh() {
        val current = journey ?: ScreenArgumentCodec.decodeJourney(arguments?.getString(EXTRA_JOURNEY)) ?: return
        message?.setText(R.string.haf_journey_loading)
        JourneyDetailsLoader(requireContext()).load(current, object : JourneyLoadCallback {
            override fun onJourneyLoaded(journey: Journey) {
                this@JourneyDetailsFragment.onJourneyLoaded(journey)
                callback?.onJourneyChanged(journey)
            }

            override fun onLoadingError(error: ConnectionError) = this@JourneyDetailsFragment.onLoadingError(error)
        })
    }

    /** A map can show the journey once the list has one. */
    fun canShowMap(): Boolean = journey != null || arguments?.getString(EXTRA_JOURNEY) != null

    /** Loads the journey's stops again. */
    fun refresh(current: Journey) {
        message?.setText(R.string.haf_journey_loading)
        JourneyDetailsLoader(requireContext()).load(current, this)
    }

    override fun onJourneyLoaded(journey: Journey) {
        this.journey = journey
        loading = false
        val adapter = detailsAdapter ?: return
        message?.text = null
        messageAdapter = JourneyMessagesAdapter(requireContext(), LayoutCatalog.forContext(requireContext()).getLayout("JourneyDetailsHeaderInfo"), journey)
        directionView?.setJourney(journey, false)
        directionView?.setMessageAdapter(messageAdapter)
        adapter.data = journey
        adapter.notifyDataSetChanged()
    }

    override fun onLoadingError(error: ConnectionError) {
        loading = false
        message?.setText(R.string.haf_journey_error)
    }

    companion object {
        const val EXTRA_JOURNEY = "de.talnolor.ui.screen.JourneyDetailsFragment.EXTRA_JOURNEY"

        fun newInstance(journey: Journey) = JourneyDetailsFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_JOURNEY, ScreenArgumentCodec.encodeJourney(journey)) }
        }
    }
}

/**
 * Puts a journey's stops as rows into [list]: time and name, and the platform while [expandedState]
 * is on. [visibleFlag] shows the last row that says more can be expanded; a tap on a row goes to [listener].
 */
class JourneyDetailsAdapter(private val list: LinearLayout) {
    var expandedState = false
    var visibleFlag = false
    var listener: JourneyDetailsFragment.ScrollListener? = null
    var data: Journey? = null

    fun notifyChanged() = notifyDataSetChanged()

    fun notifyDataSetChanged() {
        list.removeAllViews()
        val stops = data?.allStops ?: return
        for (i in 0 until stops.size) {
            val stop = stops.getStop(i)
            val time = if (stop.departureTime >= 0) stop.departureTime else stop.arrivalTime
            val platform = stop.departurePlatform ?: stop.arrivalPlatform
            list.addView(TextView(list.context).apply {
                text = "%02d:%02d  %s".format((time / 60) % 24, time % 60, stop.location.name) +
                    if (expandedState && platform != null) "  ($platform)" else ""
                setPadding(32, 16, 32, 16)
                setOnClickListener { listener?.onRowSelected(it) }
            })
        }
        if (visibleFlag) list.addView(TextView(list.context).apply { text = "…"; setPadding(32, 16, 32, 16) })
    }
}

/** Binds the list's expanded state to its adapter after a map beside the list was laid out (tablets). */
class JourneyDetailsRunnable(private val fragment: JourneyDetailsFragment, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() {
        fragment.detailsAdapter?.let {
            it.expandedState = fragment.expandedState
            it.notifyDataSetChanged()
        }
    }
}

/** Journeys (without their stops) and stops as text for screen arguments. */
object ScreenArgumentCodec {
    fun encodeJourney(journey: Journey): String = buildJsonObject {
        put("id", journey.id)
        put("name", journey.name)
        put("cls", journey.productClass)
        journey.destination?.let { put("destination", it) }
        put("day", journey.day.fields.millis)
    }.toString()

    fun encodeStop(stop: Stop): String = buildJsonObject {
        put("location", stop.location.locationAsString)
        put("arr", stop.arrivalTime)
        put("dep", stop.departureTime)
    }.toString()

    fun decodeStop(text: String?): Stop? = text?.let { Json.parseToJsonElement(it).jsonObject }?.let {
        Stop(Location(it["location"]!!.jsonPrimitive.content), it["arr"]!!.jsonPrimitive.int, it["dep"]!!.jsonPrimitive.int)
    }

    fun decodeJourney(text: String?): Journey? = text?.let { Json.parseToJsonElement(it).jsonObject }?.let {
        Journey(
            it["id"]!!.jsonPrimitive.content, it["name"]!!.jsonPrimitive.content, it["cls"]!!.jsonPrimitive.int,
            it["destination"]?.jsonPrimitive?.content, DateTime(it["day"]!!.jsonPrimitive.long)
        )
    }
}
