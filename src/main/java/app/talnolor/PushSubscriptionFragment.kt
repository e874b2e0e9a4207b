package app.talnolor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.app.MainConfig
import de.talnolor.utils.TrackingUtils
import java.net.URLEncoder

/** The push alert being set up: its arguments, whether it is on, and the state of its subscription. */
class PushSubscriptionViewModel : ViewModel() {
    var args: ConnectionPushArgs? = null
    var enabled = false
    val subscriptionState = MutableLiveData<Int?>()

    fun currentArgs(): ConnectionPushArgs? = args
}

/** The screen that subscribes a push alert at the push server. */
class PushSubscriptionFragment : BaseScreenFragment() {
    val pushViewModel = PushSubscriptionViewModel()
    var requester: HttpRequestTask? = null
}

/** Sends a push alert's subscription to the push server (config PUSH_SERVER_URL) with [task]. */
class PushSubscriptionSender(private val context: Context?, private val task: HttpRequestTask?) {
    fun interface Listener {
        fun onSent(success: Boolean)
    }

    fun send(args: ConnectionPushArgs, listener: Listener) {
        de.talnolor.utils.ConcurrencyUtils.runOnBackgroundThread {
            val base = MainConfig.instance.get("PUSH_SERVER_URL").orEmpty().trimEnd('/')
            val sent = runCatching { task?.request("$base/subscriptions/add?id=" + URLEncoder.encode(args.id, "UTF-8"), null) }.getOrNull() != null
            de.talnolor.utils.AppUtils.runOnUiThread { listener.onSent(sent) }
        }
    }
}

/** Takes the push server's answer into the push screen's state: 1 subscribed, 0 not. */
class PushCallback(private val fragment: PushSubscriptionFragment) : PushSubscriptionSender.Listener {
    override fun onSent(success: Boolean) {
        fragment.pushViewModel.subscriptionState.value = if (success) 1 else 0
    }
}
