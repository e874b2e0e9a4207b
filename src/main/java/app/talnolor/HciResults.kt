package app.talnolor

import de.talnolor.utils.Result
import kotlin.coroutines.cancellation.CancellationException

/** Runs an HCI call: its value as [Result.Success], an exception it throws as [Result.Failure]; cancellation passes. */
suspend fun <T> runHciResultCatching(block: suspend () -> T): Result<T> = try {
    Result.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.Failure(e)
}
