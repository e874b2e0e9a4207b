/*
 * Callback that cancels the held job on every call and ignores the cause.
 */
package app.talnolor

import kotlinx.coroutines.Job

class CancelOnError(val job: Job) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        job.cancel()
    }
}
