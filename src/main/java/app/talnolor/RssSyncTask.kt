/*
 * Runs the RSS sync task. It first registers an observer for repository events on the host
 * activity, then starts a refresh in the host's lifecycle scope without waiting for it.
 */
package app.talnolor

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import de.talnolor.utils.livedata.observeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RssSyncTask : Task(TaskType.RSS_SYNC) {

    /**
     * This stays null until run registers the observer.
     */
    var rssEvents: EventObserver<RssLoadState>? = null

    override suspend fun run(host: ComponentActivity) {
        val repository = RssRepository.getInstance()
        // The observer is registered on the main dispatcher with the host as its lifecycle owner,
        // before the refresh can produce events.
        withContext(Dispatchers.Main) {
            rssEvents = repository.events.observeEvent(
                host,
                "AutoDisplayRss",
                SelectionObserverDispatcher(repository, this@RssSyncTask, host, 0)
            )
        }
        // The refresh is launched without waiting for it to finish.
        host.lifecycleScope.launch {
            repository.refreshRss(host)
        }
    }

}
