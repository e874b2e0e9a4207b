package app.talnolor

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.pauseSubscriptions(url: CompletionTask, pause: PushPauseManager,  isChecked:  Boolean) {
    // Start is reported before the request.
    url.onStart()
    when (val result = pause.sendPauseRequest("", isChecked, false)) {
        is PushPauseManager.Result.Success -> {
            // Only the entry for subscriptionKey is passed on.
            url.onSuccess(result.results[pause.subscriptionKey])
        }

        else -> {
            url.onFailure()
        }
    }
}
