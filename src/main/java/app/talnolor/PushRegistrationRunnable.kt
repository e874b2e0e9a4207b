package app.talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.rss.RssChannel
import java.net.URLEncoder

/** Registers the push subscription of a news [channel] at the push server (config PUSH_SERVER_URL) with [task]. */
class PushRegistrationRunnable(
    private val fragment: ConnectionPushFragment,
    private val task: HttpRequestTask,
    private val channel: RssChannel,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Runnable {
    override fun run() {
        val pushId = channel.pushId ?: return
        val base = MainConfig.instance.get("PUSH_SERVER_URL").orEmpty().trimEnd('/')
        task.request("$base/channels/register?channel=" + URLEncoder.encode(channel.id, "UTF-8") + "&id=" + URLEncoder.encode(pushId, "UTF-8"), null)
        RssRepository.getInstance().updatePushState(channel.id, pushId)
    }
}
