package app.talnolor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.utils.UiUtils
import org.json.JSONObject

/** A screen of the app. */
typealias BaseScreen = BaseScreenFragment

/** Ends the push alert of a navigation: it was set up for the navigation alone. */
class NavigationPushHelper(val context: Context)

/** A failed unregistering of a navigation's push alert is shown. */
class UnregisterCallback(private val helper: NavigationPushHelper) : ProgressCallback {
    override fun onStart() = Unit

    override fun onSuccess() = Unit

    override fun onError(message: String) = UiUtils.showToast(helper.context, message)
}

/**
 * The device's push data: its abos (kept by [PushManager]) and the push profile of each push user id,
 * which [save] keeps on the device.
 */
class PushStore private constructor() {
    /** The abo of [connection], if it has one. */
    fun findAbo(connection: Connection): ConnectionPushAbo? =
        PushManager.instance().store.values.filterIsInstance<ConnectionPushAbo>().firstOrNull { it.connection === connection }

    companion object {
        private val instance = PushStore()
        private val profiles = HashMap<String?, PushProfileData>()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun get(userId: String?): PushProfileData? = profiles[userId]

        @JvmStatic
        fun put(userId: String?, profile: PushProfileData) {
            profiles[userId] = profile
        }

        @JvmStatic
        fun save(context: Context, profile: PushProfileData) {
            context.getSharedPreferences("push_store", Context.MODE_PRIVATE).edit().putString("profile", profile.data.toString()).apply()
        }
    }
}

/** The push settings of a push user (its name, ...), as the push server keeps them. */
class PushProfileData(val data: JSONObject)

/** The screen that shows what a scanned QR code holds. */
class QrScanResultScreen : BaseScreenFragment()

/** The text of a scanned QR code. */
class QrScanData(val text: String)

/** Opens what a scanned QR code holds: a web address in the browser; other text is shown. [onHandled] runs then. */
class QrScanDataHandler(private val data: QrScanData, private val onHandled: Runnable?) {
    @Suppress("UNUSED_PARAMETER")
    fun handle(activity: Activity, navigation: NavigationState) {
        val uri = Uri.parse(data.text)
        if (uri.scheme == "http" || uri.scheme == "https") {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            UiUtils.showToast(activity, data.text)
        }
        onHandled?.run()
    }
}

/** Ends the deletion of a push alert on [screen]: the screen closes and answers under its result key. */
class PushDeleteHandler(val screen: MessageScreen)

/** Shows the progress of a push alert's deletion over [fragment]. */
class PushDeleteDialogHelper(val fragment: Fragment)
