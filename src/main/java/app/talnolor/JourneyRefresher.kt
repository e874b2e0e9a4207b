package app.talnolor

import android.content.Context
import de.talnolor.data.Journey
import de.talnolor.utils.Result

/** Reloads a journey with its stops from the HCI server (JourneyDetails). */
class JourneyRefresher(private val context: Context, private val journey: Journey, private val keepLoaded: Boolean) {
    /** The reloaded journey; a journey with its stops loaded is kept as it is when [keepLoaded] and not [force]. */
    suspend fun refresh(force: Boolean): Result<Journey> = runHciResultCatching {
        if (keepLoaded && !force && journey.hasStopSequenceLoaded()) journey
        else HciJourneyParser().parseJourney(HciExecutor(context).execute(HciJourneyRequests.journeyDetails(journey.id)))
    }
}
