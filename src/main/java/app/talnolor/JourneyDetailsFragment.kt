package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.data.Journey
import de.talnolor.spf.R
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
    var journey: Journey? = null
        private set
    private var stopList: LinearLayout? = null
    private var message: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_journey_stops, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_title_journey_details)
        stopList = view.findViewById(R.id.journey_stop_list)
        message = view.findViewById(R.id.text_journey_message)
        val current = journey ?: ScreenArgumentCodec.decodeJourney(requireArguments().getString(EXTRA_JOURNEY))!!
        view.findViewById<TextView>(R.id.text_journey_name).text = "${current.name} → ${current.destination.orEmpty()}"
        if (current.hasStopSequenceLoaded()) onJourneyLoaded(current) else refresh(current)
    }

    /** Loads the journey's stops again. */
    fun refresh(current: Journey) {
        message?.setText(R.string.haf_journey_loading)
        JourneyDetailsLoader(requireContext()).load(current, this)
    }

    override fun onJourneyLoaded(journey: Journey) {
        this.journey = journey
        val list = stopList ?: return
        message?.text = null
        list.removeAllViews()
        for (i in 0 until journey.allStops.size) {
            val stop = journey.allStops.getStop(i)
            val time = if (stop.departureTime >= 0) stop.departureTime else stop.arrivalTime
            list.addView(TextView(requireContext()).apply {
                text = "%02d:%02d  %s".format((time / 60) % 24, time % 60, stop.location.name)
                setPadding(32, 16, 32, 16)
            })
        }
    }

    override fun onLoadingError(error: ConnectionError) {
        message?.setText(R.string.haf_journey_error)
    }

    companion object {
        const val EXTRA_JOURNEY = "de.talnolor.ui.screen.JourneyDetailsFragment.EXTRA_JOURNEY"

        fun newInstance(journey: Journey) = JourneyDetailsFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_JOURNEY, ScreenArgumentCodec.encodeJourney(journey)) }
        }
    }
}

/** Journeys as text for screen arguments: the journey without its stops. */
object ScreenArgumentCodec {
    fun encodeJourney(journey: Journey): String = buildJsonObject {
        put("id", journey.id)
        put("name", journey.name)
        put("cls", journey.productClass)
        journey.destination?.let { put("destination", it) }
        put("day", journey.day.fields.millis)
    }.toString()

    fun decodeJourney(text: String?): Journey? = text?.let { Json.parseToJsonElement(it).jsonObject }?.let {
        Journey(
            it["id"]!!.jsonPrimitive.content, it["name"]!!.jsonPrimitive.content, it["cls"]!!.jsonPrimitive.int,
            it["destination"]?.jsonPrimitive?.content, DateTime(it["day"]!!.jsonPrimitive.long)
        )
    }
}
