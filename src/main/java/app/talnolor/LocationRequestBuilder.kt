package app.talnolor

import android.content.Context
import de.talnolor.data.Location
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.utils.AppUtils
import java.util.Vector

/**
 * Builds the HCI location requests of a search configuration or of one location; its
 * [resultHandler] reads their results.
 */
class LocationRequestBuilder(val context: Context) {
    val resultHandler = LocationResultHandler()

    /** A name search for the text under [NAME], at most [MAX_RESULTS] places (an Int) if given. */
    fun buildSearchRequest(config: Map<*, *>): HCIRequest =
        HciLocationRequests.locMatch(config[NAME]?.toString().orEmpty(), config[MAX_RESULTS] as Int?)

    /** The server's places of [location]'s name, at most [maxResults]. */
    fun buildLocationRequest(location: Location, maxResults: Int?): HCIRequest =
        HciLocationRequests.locMatch(location.name, maxResults)

    companion object {
        const val NAME = "name"
        const val MAX_RESULTS = "maxLoc"
    }
}

/** Reads HCI location results: as list items, or as the server's version of a location sent to it. */
class LocationResultHandler {
    /** The places found; error frames are skipped. */
    fun parseResult(result: HCIResult): Vector<LocationItem> =
        HciLocationParser().parse(result, true).mapTo(Vector()) { LocationItem(it) }

    /**
     * Completes [location] from the place the server found for it (the one of the same name, else
     * the first): its id, type and coordinates; it needs no refining after that. The callback is
     * told NONE then, or RESPONSE_EMPTY when nothing was found. Error frames throw [HciException]
     * unless [ignoreErrors].
     */
    fun handleResult(result: HCIResult, location: Location, callback: CancellableListener?, ignoreErrors: Boolean) {
        val found = HciLocationParser().parse(result, ignoreErrors)
        val match = found.firstOrNull { it.name == location.name } ?: found.firstOrNull()
        if (match != null) {
            location.id = match.id
            location.type = match.type
            location.x = match.x
            location.y = match.y
            location.refine = false
        }
        val code = if (match != null) ConnectionError.ErrorCode.NONE else ConnectionError.ErrorCode.RESPONSE_EMPTY
        callback?.let { cb -> AppUtils.runOnUiThread { cb.deliver(ConnectionError(code, null)) } }
    }
}
