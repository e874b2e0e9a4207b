package app.talnolor

import android.content.Context
import de.talnolor.data.Journey
import de.talnolor.utils.AppUtils
import de.talnolor.utils.async

/** Told the outcome of loading a journey's stop sequence, on the main thread. */
interface JourneyLoadCallback {
    fun onJourneyLoaded(journey: Journey)

    fun onLoadingError(error: ConnectionError)
}

/** Loads the stop sequence of a journey from the HCI server (JourneyDetails). */
class JourneyDetailsLoader(context: Context) {
    private val context = context.applicationContext

    fun load(journey: Journey, callback: JourneyLoadCallback) {
        async({
            val loaded = HciJourneyParser().parseJourney(HciExecutor(context).execute(HttpRequestTask(context), HciJourneyRequests.journeyDetails(journey.id)))
            AppUtils.runOnUiThread { callback.onJourneyLoaded(loaded) }
        }, { callback.onLoadingError(ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, it.message)) })
    }
}
