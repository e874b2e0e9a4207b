package app.talnolor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import de.talnolor.utils.async

/** One station board [request] and its [result], loaded from the HCI server; a failure goes to [error]. */
class StationBoardState(val request: StationBoardRequest) {
    val result = MutableLiveData<EntryList?>()
    val error = MutableLiveData<Exception?>()

    /** Loads the board in the background: up to [MAX_JOURNEYS] entries from the request's time (now when null). */
    fun load(context: Context): StationBoardState {
        val app = context.applicationContext
        val hciRequest = HciJourneyRequests.stationBoard(request.start, request.departure, request.time ?: DateTime(), MAX_JOURNEYS)
        async({ result.postValue(HciJourneyParser().parseBoard(HciExecutor(app).execute(HttpRequestTask(app), hciRequest))) }, { error.value = it })
        return this
    }

    private companion object {
        const val MAX_JOURNEYS = 20
    }
}

/** A station board request is the board's [SearchParams]. */
typealias StationBoardRequest = SearchParams
