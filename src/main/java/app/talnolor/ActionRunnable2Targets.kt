package app.talnolor

import android.app.Application
import android.content.Context
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.maps.data.MapConfiguration

/** The results of a search, handed to the listeners of a [ResultListeners]. */
class SearchResult(val items: List<Any?>)

/** A listener of values of type [T]. */
fun interface Listener<T> {
    fun onValue(value: T)
}

/** Stand-in for a CameraX internal (CameraX is not served): SurfaceRequest's result, [code] 4 is WILL_NOT_PROVIDE_SURFACE. */
class SurfaceEvent(val code: Int, val surface: Surface?)

/** The app's activity under the name the screens' helpers use. */
typealias BaseActivity = MainActivity

/** The app's web screen: shows a page in [webView]. */
open class WebFragment : BaseScreenFragment() {
    lateinit var webView: WebView

    override fun onCreateView(inflater: android.view.LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View =
        WebView(inflater.context).also { webView = it }
}

/** The screens that show ad banners (TRM): each has banner positions [name]_TOP, _BOTTOM and _POP. */
enum class TrmScreen { CONNECTION_OVERVIEW }

/** The screen a banner request is for, with the location that gives the ads their context. */
class TrmScreenParams(val screenType: TrmScreen, val location: Location?, val locationType: Boolean)

/**
 * The banner (TRM) service. There is no ad server here: it shows no banner and no popup.
 */
class TrmService {
    fun addBanner(activity: BaseActivity, container: ViewGroup?, position: de.talnolor.trm.TrmBannerPosition, useLocation: Boolean, location: Location?) {
        container?.removeAllViews()
    }

    fun showPopup(activity: BaseActivity, position: de.talnolor.trm.TrmBannerPosition, useLocation: Boolean, location: Location?) {}

    fun clearTempParams() {}
}

/** The banner service and the screen it last loaded banners for. */
object TrmServiceHolder {
    val trmService = TrmService()
    var lastScreen: TrmScreen? = null
    var forceRefresh = false
    var lastPoint: GeoPoint? = null
    /** The banner state of a screen that shows no banners (each screen's: there is no ad server). */
    val disabledState = Any()
}

/** A live map configuration: observers get it as it is loaded. */
class LiveRoute(val key: String, val theme: String?) : MutableLiveData<MapConfiguration>() {
    fun observe(observer: Observer<in MapConfiguration>) = observeForever(observer)
}

/** The live map configuration of the map [key] in [theme] ("day" or "night"; null: the device's). */
fun RouteFactory.create(context: Context, key: String, theme: String?): LiveRoute = LiveRoute(key, theme).apply {
    value = configurations.getOrPut("$key/${theme ?: resolveTheme(context)}") {
        DefaultMapConfiguration(context, key, defaultOptions, resolveOptions(context), theme ?: resolveTheme(context))
    }
}

/** A map of [location] whose configuration [routeObserver] follows. */
class RouteSession(val appContext: Context, val location: Location, val routeObserver: Observer<in MapConfiguration>) {
    var liveRoute: LiveRoute? = null
}

/** Hands a found location to [callback]. */
class LocationHandler(val callback: (Location?) -> Unit)

/** An entry of a list screen (the push alerts list). */
class ListEntry(val id: String, val title: CharSequence)

/** The messages of a journey's stops that the view [layout] shows (head, foot or head info of the journey details). */
class JourneyMessagesAdapter(val context: Context, val layout: InfoLayout, journey: de.talnolor.data.Journey?) {
    val messages: List<Message> = journey?.let { j ->
        (0 until j.allStops.size).flatMap { StopMessages(layout).getMessages(j.allStops.getStop(it)) }.distinctBy { it.text }
    } ?: emptyList()
}

/** Shows an error of [host]'s work: its progress dialog goes, the message shows. */
class ErrorDialogHelper(val host: MessageScreen)

/** The message screen under the name that error helpers use. */
typealias ErrorDialogScreen = MessageScreen

/** The push alerts list's content view. */
val ConnectionPushFragment.contentView: View get() = requireView()
