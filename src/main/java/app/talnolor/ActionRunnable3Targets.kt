package app.talnolor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.Location
import de.talnolor.data.TalnolorDataTypes.MapHintType
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.LocationViewData
import java.io.Closeable

/** A screen or view whose content can be loaded again. */
typealias RefreshableScreen = RefreshableView

/** The colours of a badge: background and text. */
class ProductResourceColorSpot(val backgroundColor: Int, val textColor: Int)

/** The status of a line: a percentage (e.g. of punctual trips) and a status text, each with its badge colours. */
class LineStatus(
    val percentageText: String?,
    val percentageStyle: ProductResourceColorSpot?,
    val statusText: String?,
    val statusStyle: ProductResourceColorSpot?,
)

/** Resources let go of once, together: a stream, a held resource, then the listener is told. */
class ReleasableResources(val closeable: Closeable, val releasable: Releasable, val releaseListener: ReleaseListener) {
    fun interface Releasable {
        fun release()
    }

    fun interface ReleaseListener {
        fun onReleased()
    }

    val lock = Any()
    var released = false
}

/** A status display that is active (state 2) or not (state 1). */
class StatusController {
    var state = 1
        private set

    fun setActive(active: Boolean) {
        state = if (active) 2 else 1
    }

    /** Told when the status's source ends. */
    inner class StateCallback {
        val outer: StatusController get() = this@StatusController
    }
}

/** A list screen whose entries open a detail screen. */
class EntryScreen : BaseScreenFragment()

/** Runs an update of a screen when triggered. */
class Updater(private val update: () -> Unit) {
    fun trigger() = update()
}

/** A screen whose content an [updater] updates. */
open class UpdatingScreen : BaseScreenFragment() {
    var updater = Updater {}
}

/** Asks the device position for [activity]'s screen. */
class PositionRequester(val activity: Activity?) {
    /** Told the outcome of a position request. */
    inner class LocationCallback {
        val outer: PositionRequester get() = this@PositionRequester
    }
}

/** A list screen that is pulled to refresh. */
open class RefreshableListScreen : BaseScreenFragment() {
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /** Told when a load of the list ended. */
    inner class LoadCallback {
        val outer: RefreshableListScreen get() = this@RefreshableListScreen
    }
}

/** The map's hint (e.g. "loading"): the view model says whether it shows. */
class MapHintController(val context: Context, val viewModel: ViewModel) {
    class ViewModel {
        val hintVisible = MutableLiveData(false)
    }

    var hint: CharSequence? = null
    var hintType: MapHintType? = null
}

object LiveDataUtils {
    /** Sets [value] only where it differs, so observers are told of changes only. */
    @JvmStatic
    fun <T> update(liveData: MutableLiveData<T>, value: T) {
        if (liveData.value != value) liveData.value = value
    }
}

/** Holds the (bottom sheet) dialog a screen shows, one at a time. */
class DialogHostScreen {
    var dialog: Dialog? = null
}

/** The push alerts overview; it opens the push alert setup. */
class PushOverviewScreen : BaseScreenFragment()

/** The setup of a push alert: its subscribe action sends the selected subscription. */
class PushScreen : BaseScreenFragment() {
    val viewModel by viewModels<PushViewModel>()

    inner class SubscribeAction {
        val outer: PushScreen get() = this@PushScreen
    }
}

/** The subscription that the push screens set up: the selected one. */
fun PushViewModel.currentSubscription(): PushSubscription? = selected

/** What a push request ended with. */
class PushResult(val message: CharSequence)

/** A push screen that shows its request's [result] once done. */
open class PushResultScreen : MessageScreen() {
    var result = PushResult("")
}

/** Takes the end of a push request into [screen]. */
class PushResultCallback(val screen: PushResultScreen)

object Snackbars {
    fun show(view: View, message: CharSequence): Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).also { it.show() }
}

/** Cancelling the dialog of a request ([kind] 0) stops the request. */
class CancelRequestListener(private val request: HttpRequestTask, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        if (kind == 0) request.cancel()
    }
}

/** The info screen, which offers to send feedback. */
class InfoScreen : BaseScreenFragment() {
    fun trackEvent(name: String) = Webbug.trackEvent(name)
}

/** Opens the mail app with a feedback mail to the address of config FEEDBACK_MAIL. */
object FeedbackLauncher {
    fun open(context: Context?) {
        context ?: return
        val address = AppConfig.instance.get("FEEDBACK_MAIL").orEmpty()
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** The app's own preferences. */
object AppPreferences {
    fun get(context: Context): SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
}

/**
 * Unlocks the log screen after taps on a hidden spot and the password of config LOG_SCREEN_PASSWORD;
 * a password that unlocked is kept (pref log_screen_pass), so the next time needs none.
 */
class LogScreenUnlocker(val context: Context, private val onUnlock: () -> Unit) {
    var remainingTaps = 3

    fun tryUnlock(password: String?): Boolean {
        val expected = AppConfig.instance.get("LOG_SCREEN_PASSWORD")
        if (password == null || password != expected) return false
        AppPreferences.get(context).edit().putString("log_screen_pass", password).apply()
        onUnlock()
        return true
    }
}

/** The password prompt's OK ([kind] 3): tries the typed password. */
class DialogClickListener(private val unlocker: LogScreenUnlocker, private val input: EditText, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 3) unlocker.tryUnlock(input.text.toString())
    }
}

/** The user's favorite locations. */
object FavoriteLocations {
    val locations = LinkedHashSet<String>()

    fun isFavorite(location: Location?): Boolean = location != null && location.locationAsString in locations
}

/** Opens an entry of a location row: an entry that is an Intent is started. */
class EntryClickListener(private val context: Context) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        (parent.getItemAtPosition(position) as? Intent)?.let(context::startActivity)
    }
}

/** A location row that can be selected (its favorite star takes the focus). */
class SelectableLocationViewData(location: Location?) : LocationViewData(location)

/** The product's label as a drawable. */
@Suppress("DEPRECATION")
fun de.talnolor.utils.ProductResourceProvider.getDrawable(): android.graphics.drawable.Drawable =
    android.graphics.drawable.BitmapDrawable(getBitmap(48))
