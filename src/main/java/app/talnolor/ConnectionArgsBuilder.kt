/*
 * Flattens a Connection into a JSON object with short keys, stores that object's text in a Bundle,
 * and hands the Bundle to a new DetailFragment. Typed values go through the optional tree codec
 * and plain values through toElement. Sections and messages go into nested arrays. putConnection
 * must run before createFragment, or the fragment receives an empty Bundle.
 */
package app.talnolor

import android.os.Bundle
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import kotlinx.serialization.json.Json

import de.talnolor.data.TalnolorDataTypes.Alternatives
import de.talnolor.data.TalnolorDataTypes.ChangeRating
import de.talnolor.data.TalnolorDataTypes.ConnectionErrorType
import de.talnolor.data.TalnolorDataTypes.ConnectionGisType
import de.talnolor.data.TalnolorDataTypes.ProblemState
import de.talnolor.data.TalnolorDataTypes.ReservationState

class ConnectionArgsBuilder {
    /**
     * Holds the fragment arguments: putConnection writes one string entry into it, and
     * createFragment attaches this same object.
     */
    val args = Bundle()

    fun putConnection(connection: Connection): ConnectionArgsBuilder {
        // With a null codec every typed field is written as JSON null instead of
        // failing. Messages still get one entry each, built from a null tree.
        val codec: JsonTreeSerializer? = JsonSupport.getSerializer()
        val json = JsonMap()
        // Both location fields fall back to JSON null when their wrapper yields no tree.
        json.members.put("depSt", LocationJson(connection.getDepartureLocation()).json ?: JsonNull.INSTANCE)
        json.members.put("arrSt", LocationJson(connection.getArrivalLocation()).json ?: JsonNull.INSTANCE)
        json.members.put("depDate", codec?.toTree(connection.getDate(), DateTime::class.java) ?: JsonNull.INSTANCE)
        json.members.put("dur", json.toElement(connection.getDuration()))
        json.members.put("useableTime", json.toElement(connection.getUsableTime()))
        json.members.put("dist", json.toElement(connection.getDistance()))
        json.members.put("trCnt", json.toElement(connection.getTransferCount()))
        json.members.put("opDays", codec?.toTree(connection.getOperationDays(), OperationDays::class.java) ?: JsonNull.INSTANCE)
        json.members.put("ecoValue", json.toElement(connection.getEcoInfo().getValue()))
        // ecoRating and id are left out entirely when null rather than written, so a reader must
        // treat a missing key as absent.
        if (connection.getEcoInfo().getRating() != null) {
            json.members.put("ecoRating", json.toElement(connection.getEcoInfo().getRating()))
        }
        if (connection.getId() != null) {
            json.members.put("id", json.toElement(connection.getId()))
        }
        json.members.put("gisType", codec?.toTree(
            connection.getGisType(),
            ConnectionGisType::class.java
        ) ?: JsonNull.INSTANCE)
        json.members.put("impAttrAvail", json.toElement(connection.hasImportantAttributes()))
        Helpers.addString(json, "recKey", connection.getReconstructionKey())
        json.members.put("badElIdx", json.toElement(connection.getBadElementIndex()))
        json.members.put("problemState", codec?.toTree(
            connection.getProblemState(),
            ProblemState::class.java
        ) ?: JsonNull.INSTANCE)
        json.members.put("altState", codec?.toTree(
            connection.getAlternatives(),
            Alternatives::class.java
        ) ?: JsonNull.INSTANCE)
        json.members.put("chgRating", codec?.toTree(
            connection.getChangeRating(),
            ChangeRating::class.java
        ) ?: JsonNull.INSTANCE)
        json.members.put("hint", json.toElement(connection.getHint()))
        json.members.put("sotAllowed", json.toElement(connection.isSotAllowed()))
        Helpers.addString(json, "checksum", connection.getChecksum())
        Helpers.addString(json, "checksumAnyDay", connection.getChecksumAnyDay())
        json.members.put("error", codec?.toTree(
            connection.getErrorType(),
            ConnectionErrorType::class.java
        ) ?: JsonNull.INSTANCE)
        json.members.put("reservationState", codec?.toTree(
            connection.getReservationState(),
            ReservationState::class.java
        ) ?: JsonNull.INSTANCE)
        // The tariff is written only when present. It is first encoded to text by
        // kotlinx.serialization and then wrapped by toElement, instead of going through the tree
        // codec.
        connection.getTariff()?.let { tariffData ->
            json.members.put("tariffData", json.toElement(Json.encodeToString(TariffData.serializer(), tariffData)))
        }
        val traffics = JsonArray()
        // The array is inserted empty and filled below, so the sections are encoded only if the
        // map keeps this same instance.
        json.members.put("cs", traffics)
        for (i in 0 until connection.getSectionCount()) {
            val section: Section = connection.getSection(i)
            // Only journey and walk sections are accepted, and any other subtype throws. Since the
            // string is stored only at the end, a throw here leaves args unchanged.
            val trafficWrapper: SectionJson = when (section) {
                is JourneySection -> TransportSectionJson(section)
                is WalkSection -> IndividualSectionJson(section)
                else -> throw IllegalStateException("Unknown ConSection subtype")
            }
            traffics.add(trafficWrapper.json)
        }
        val messages = JsonArray()
        json.members.put("msg", messages)
        for (i in 0 until connection.getMessageCount()) {
            messages.add(codec?.toTree(connection.getMessage(i), Message::class.java))
        }
        // Serializing happens once, after all keys and both arrays are complete.
        val encoded: String = json.toString()
        args.putString("de.talnolor.tariff.TariffListScreen.EXTRA_CONNECTION", encoded)
        // Returns the builder so createFragment can be chained.
        return this
    }

    /**
     * Creates a fresh fragment on every call, and each one gets this builder's Bundle as its
     * arguments.
     */
    fun createFragment(): DetailFragment {
        val result = DetailFragment()
        result.arguments = args
        return result
    }
}
