/*
 * Sends a pause request between task callbacks: onStart first, then onSuccess with the
 * subscription key's result, or onFailure for any non-success result.
 */
package app.talnolor

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.pauseSubscriptions(task: CompletionTask, pause: PushPauseManager,  isChecked:  Boolean) {
    task.onStart()
    when (val result = pause.sendPauseRequest("", isChecked, false)) {
        is PushPauseManager.Result.Success -> {
            task.onSuccess(result.results[pause.subscriptionKey])
        }

        else -> {
            task.onFailure()
        }
    }
}
