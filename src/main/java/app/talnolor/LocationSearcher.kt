package app.talnolor

import android.content.Context
import android.util.Base64
import de.talnolor.data.Location
import de.talnolor.utils.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the locations that a scanned code names ([LocationQuery.codeType] and the Base64
 * [LocationQuery.codeData]) at the HCI server, off the main thread. A failed request is a Failure.
 */
class LocationSearcher(context: Context) {
    private val context = context.applicationContext

    suspend fun search(query: LocationQuery): Result<List<Location>> = withContext(Dispatchers.IO) {
        try {
            val content = String(Base64.decode(query.codeData, Base64.NO_WRAP))
            val request = HciLocationRequests.locMatch(content, query.maxResults, query.codeType)
            Result.Success(HciLocationParser().parse(HciExecutor(context).execute(HttpRequestTask(context), request), false))
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }
}
