package app.talnolor

import android.content.Context
import de.talnolor.data.Location
import de.talnolor.hci.model.HCIResult

/** Finds the ends of a search as the server resolved them: those of its first connection; null without one. */
class HistoryExtractor {
    fun extract(result: HCIResult): Pair<Location, Location>? {
        val group = HciConnectionParser().parse(result, ConnectionRequest())
        return if (group.connectionCount == 0) null else group[0].departure.location to group[0].arrival.location
    }
}

/** Request history entries. */
object HistoryRequests {
    /** A copy of [request] with the resolved ends of [input], stored in the request history; null without ends. */
    @JvmStatic
    fun create(input: Pair<Location, Location>?, request: ConnectionRequest, @Suppress("UNUSED_PARAMETER") context: Context): ConnectionRequest? {
        input ?: return null
        return request.copy(input.first, input.second).also { SavedConnections.requestStore().entries.add(it) }
    }
}
