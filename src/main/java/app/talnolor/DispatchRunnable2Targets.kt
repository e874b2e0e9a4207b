package app.talnolor

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.reviews.view.SmartReviewView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver
import de.talnolor.utils.LocationUtils
import org.json.JSONObject

/** Whether to ask the user for a review of the app: until the user has answered the smart review. */
class TrackingManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("smart_review", Context.MODE_PRIVATE)

    fun shouldShowSmartReview(): Boolean = !prefs.getBoolean(KEY_ANSWERED, false)

    /** An answer (or a put-off) ends the asking. */
    fun onSmartReviewState(state: SmartReviewView.State) {
        prefs.edit().putBoolean(KEY_ANSWERED, true).putString(KEY_STATE, state.name).apply()
    }

    private companion object {
        const val KEY_ANSWERED = "answered"
        const val KEY_STATE = "state"
    }
}

/** Cancelling a dialog tells [listener] that the review was put off. */
class RunOnCancelListener(private val listener: SmartReviewView.StateChangedListener) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) = listener.onStateChanged(SmartReviewView.State.LATER)
}

/** An answer in the review view closes [dialog]. */
class DismissOnStateChange(private val dialog: DialogInterface) : SmartReviewView.StateChangedListener {
    override fun onStateChanged(state: SmartReviewView.State) = dialog.dismiss()
}

/** Knows whether the user has closed the app's info dialog. */
class InfoDialogController {
    var dismissed = false
        private set

    fun onDismissed() {
        dismissed = true
    }
}

/** The app's name and version. */
class InfoDialog(activity: Activity) : AlertDialog(activity) {
    init {
        setTitle(activity.applicationInfo.loadLabel(activity.packageManager))
        setMessage(AppUtils.getAppVersionName(true))
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> }
    }
}

class InfoDialogDismissListener(private val controller: InfoDialogController) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = controller.onDismissed()
}

/** Points of interest near [referencePoint]: nearest first. */
class PoiAdapter {
    var items: List<Location> = emptyList()
        private set

    fun setData(pois: List<*>?, referencePoint: GeoPoint?) {
        val locations = pois.orEmpty().filterIsInstance<Location>()
        items = if (referencePoint == null) locations else locations.sortedWith(LocationUtils.DistanceComparator(referencePoint))
    }
}

/** The list of points of interest near [referencePoint]: hidden until shown, with its loading and empty state. */
class NearbyPoiView(context: Context) : LinearLayout(context) {
    val poiAdapter = PoiAdapter()
    var referencePoint: GeoPoint? = null
    var loading = false
        private set
    var empty = false
        private set

    fun setContentShown(shown: Boolean) {
        visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun showState(loading: Boolean, empty: Boolean) {
        this.loading = loading
        this.empty = empty
    }
}

/** Takes the points of interest found near [view]'s point into the view. */
class NearbyPoiCallback(val view: NearbyPoiView)

/** Requests run one after the other by a [Worker]. */
class RequestQueue {
    /** A queued request: [task] does its work. */
    class Request(val task: Runnable)

    val requests = ArrayDeque<Request>()

    /** Runs the queue's requests; [busy] while one runs. A cancelled worker [finish]es instead. */
    inner class Worker {
        @Volatile
        var cancelled = false
        var busy = false
        var finished = false
            private set

        /** Stops the worker: the waiting requests are dropped. */
        fun finish() {
            finished = true
            requests.clear()
        }

        /** Takes [done] off the queue and, unless [wait] or [busy], runs the next request, which posts its end back (DispatchRunnable2 case 12). */
        fun process(wait: Boolean, done: Request?) {
            requests.remove(done)
            if (wait || busy || finished) return
            val next = requests.firstOrNull() ?: return
            busy = true
            next.task.run()
        }
    }
}

/** A request by a text (a location name) whose outcome goes to a [Callback]. */
object LocationNameRequest {
    interface Callback {
        fun onSuccess(text: String)

        fun onError(message: String?)
    }
}

/** A location that cannot be used, with the text to show. */
class LocationException(val userMessage: String) : Exception(userMessage)

/** The news screen. */
class NewsFeedFragment : BaseScreenFragment()

/** The news screen's view model: [load] fetches the news feeds again. */
class NewsFeedViewModel : ViewModel() {
    fun load(context: Context) = RssRepository.getInstance().refreshRss(context)
}

/** The push settings screen: [inputView] takes the push profile's name. */
class PushPreferencesScreen : BaseScreenFragment() {
    lateinit var inputView: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        EditText(inflater.context).also { inputView = it }

    /** Takes the name entered for the push profile. */
    inner class RenameCallback {
        val outer: PushPreferencesScreen get() = this@PushPreferencesScreen
    }
}

/** Sets values of JSON objects. */
object JsonHelper {
    @JvmStatic
    fun setString(json: JSONObject, key: String, value: String?) {
        json.put(key, value)
    }
}

/** The push alerts list: which entries have a new alert to show. */
class SubscriptionViewModel : ViewModel() {
    val alerts = MutableLiveData<Map<String, Boolean>>(emptyMap())

    fun setAlert(entry: ListEntry, alert: Boolean) {
        alerts.value = alerts.value.orEmpty() + (entry.id to alert)
    }
}

/** The alert options of a push alert, in the view-model scope its arguments name. */
class AlertOptionsScreen : BaseScreenFragment()

/** Subscribes the push alert of [callback]'s connection details. */
class PushSubscribeTask(val callback: ConnectionDetailsScreen.PushCallback)

/** Texts of locations. */
class SpfLocationFormatter private constructor() {
    /** [point] as text: "Current position" for type 98 (with a context), then its coordinates and accuracy (metres). */
    fun createLocation(context: Context?, point: GeoPoint, type: Int, accuracyInMeters: Int?): String {
        val prefix = if (type == 98 && context != null) context.getString(de.talnolor.spf.R.string.haf_current_position) + ": " else ""
        val coordinates = String.format(java.util.Locale.ROOT, "%.5f, %.5f", point.latitudeE6 / 1e6, point.longitudeE6 / 1e6)
        return prefix + coordinates + (accuracyInMeters?.let { " (±$it m)" } ?: "")
    }

    companion object {
        @JvmStatic
        val instance = SpfLocationFormatter()
    }
}

/** Kind 1: once the position permission is granted, [resolver] looks for the position again. */
class ResolverAction(private val resolver: CurrentPositionResolver, private val kind: Int) : PermissionRequester.ResultListener {
    override fun onPermissionResult(granted: Boolean) {
        if (kind == 1 && granted && !resolver.cancelled) resolver.startOnNewThread()
    }
}
