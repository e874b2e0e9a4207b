package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import de.talnolor.data.Location
import de.talnolor.data.Stop
import kotlinx.serialization.json.Json

/** Turns objects into JSON trees (Gson's toJsonTree). */
class JsonTreeSerializer(private val gson: Gson) {
    fun toTree(value: Any?, type: Class<*>): JsonElement = gson.toJsonTree(value, type)
}

/** The app's JSON tree serializer. */
object JsonSupport {
    private val serializer = JsonTreeSerializer(Gson())

    fun getSerializer(): JsonTreeSerializer? = serializer
}

/** A JSON object built member by member; its text is the object's JSON. */
class JsonMap {
    val members = LinkedHashMap<String, JsonElement>()

    /** [value] as a JSON value: a number, boolean or character as such, anything else as its text, null as JSON null. */
    fun toElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Char -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    override fun toString(): String = JsonObject().also { json -> members.forEach { (key, value) -> json.add(key, value) } }.toString()
}

/** Small helpers: building JSON, and (as CameraX's Threads) the main-thread check. */
object Helpers {
    fun checkMainThread() = check(android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) { "Not in application's main thread" }

    /** Puts [value] under [key], JSON null when absent. */
    @JvmStatic
    fun addString(json: JsonMap, key: String, value: String?) {
        json.members[key] = json.toElement(value)
    }
}

/** A place as JSON: its backend id (lid) and name; null without a place. */
class LocationJson(location: Location?) {
    val json: JsonElement? = location?.let {
        JsonObject().apply {
            addProperty("lid", it.locationAsString)
            addProperty("name", it.name)
        }
    }
}

/** A section of a connection as JSON, in the form of HCI's sections (type, dep, arr). */
abstract class SectionJson(type: String, section: Section) {
    val json = JsonObject().apply {
        addProperty("type", type)
        add("dep", stop(section.departure, "dTimeS", section.departure.departureTime))
        add("arr", stop(section.arrival, "aTimeS", section.arrival.arrivalTime))
    }

    private fun stop(stop: Stop, timeKey: String, minutes: Int) = JsonObject().apply {
        add("loc", LocationJson(stop.location).json)
        if (minutes >= 0) addProperty(timeKey, "%02d%02d00".format(minutes / 60, minutes % 60))
    }
}

/** A ride as JSON, with its line and direction (jny). */
class TransportSectionJson(section: JourneySection) : SectionJson("JNY", section) {
    init {
        json.add("jny", JsonObject().apply {
            addProperty("name", section.name)
            addProperty("dirTxt", section.destination)
        })
    }
}

/** A walk as JSON. */
class IndividualSectionJson(section: WalkSection) : SectionJson("WALK", section)

/** The tariff of a connection that [ConnectionArgsBuilder] put into its arguments: its fares, one per row. */
class DetailFragment : BaseScreenFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val connection = requireArguments().getString("de.talnolor.tariff.TariffListScreen.EXTRA_CONNECTION")?.let { JsonParser.parseString(it).asJsonObject }
        val tariff = connection?.get("tariffData")?.takeIf { it.isJsonPrimitive }?.let { Json.decodeFromString(TariffData.serializer(), it.asString) }
        val rows = tariff?.fareSets.orEmpty().flatMap { set ->
            set.fares.map { fare -> listOfNotNull(set.name, fare.name).joinToString(", ") + ": " + TariffListScreen.formatPrice(fare.price) }
        }
        return ListView(requireContext()).apply { adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows) }
    }
}
