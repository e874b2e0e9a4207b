/*
 * Top-level helpers that send search and location requests, turn map layer data into `MapLayer`
 * objects, build location screen fragments, write prefixed log entries and encode nullable
 * booleans as bytes. Each request takes the same path: a builder from `ConfigUtils` makes the
 * request body, `HciExecutor` runs it on the given requester, and the builder's `resultHandler`
 * handles the response. Failures go to the callback as request errors, except a `NetworkException`
 * thrown after the requester was cancelled. Screen creation reads config flags to pick the tabs
 * and screen type, then stores them in the fragment's arguments `Bundle`.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.util.Log

import de.talnolor.app.AppState
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.data.MapLayer
import de.talnolor.hci.model.HCICommon
import de.talnolor.hci.model.HCIMapLayerExt
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.location.LocationScreen
import de.talnolor.utils.toRequestError

import java.io.Serializable
import java.util.Vector

var cachedFlag: Boolean? = null

fun TaskSource.adapt(): Task = TaskAdapter(this)

/**
 * The result is always a `Vector` and never null. It stays empty when the config is null or empty,
 * and also after any failure, so the error callback is the only way a caller learns that a search
 * failed.
 */
fun fetchLocations(context: Context, config: Map<*, *>?, requester: HttpRequester, callback: CancellableListener?): Vector<LocationItem> {
    var result: Vector<LocationItem> = Vector()
    if (!config.isNullOrEmpty()) {
        try {
            val requestBuilder = ConfigUtils.createRequestBuilder(context)
            val body: HCIRequest = requestBuilder.buildSearchRequest(config)
            val response: HCIResult = HciExecutor(context).execute(requester, body)
            result = requestBuilder.resultHandler.parseResult(response)
        } catch (e: Throwable) {
            // canceled requests are expected to throw a NetworkException - don't call the callback in this case
            if (!(e is NetworkException && requester.isCancelled)) {
                // A failure that is not a cancellation goes to the callback, yet the empty vector
                // is still returned below.
                callback?.let { cb -> CallbackUtils.notifyError(cb, e.toRequestError()) }
            }
        }
    }
    return result
}

fun sendLocation(context: Context, location: Location?, requester: HttpRequester, callback: CancellableListener?): Boolean {
    // Same as the full overload, with no extra parameter and the handler flag set to false.
    return sendLocation(context, location, requester, callback, null, false)
}

fun sendLocation(
    context: Context,
    location: Location?,
    requester: HttpRequester,
    callback: CancellableListener?,
    extraParam: Int?,
    handlerFlag: Boolean
): Boolean {
    // No request is sent when the location is null or `AppState` skips server requests, and false
    // is returned at once.
    if (location != null && !AppState.getInstance().skipsServerRequests()) {
        try {
            val requestBuilder = ConfigUtils.createRequestBuilder(context)
            val body: HCIRequest = requestBuilder.buildLocationRequest(location, extraParam)
            requestBuilder.resultHandler.handleResult(HciExecutor(context).execute(requester, body), location, callback, handlerFlag)
            // True means only that the result handler returned without throwing.
            return true
        } catch (e: Throwable) {
            // canceled requests are expected to throw a NetworkException - don't call the callback in this case
            if (e is NetworkException && requester.isCancelled) {
                return false
            }
            callback?.let { cb -> CallbackUtils.notifyError(cb, e.toRequestError()) }
            return false
        }
    }
    return false
}

fun HCIMapLayerExt.toMapLayer(common: HCICommon): MapLayer? {
    // `mapLayX` is an index into `common.mapLayerL`. A missing list or an index out of range
    // yields null and no layer.
    return common.mapLayerL?.getOrNull(mapLayX)?.let { layer ->
        val url = layer.url?.replace("{s}", "{host}")
        // The subdomains are comma-joined, so ["a","b"] becomes "a,b". An empty list gives null
        // instead of "".
        val sub = layer.subd.joinToString(",").takeUnless(String::isEmpty)
        // The icon resource is found by `layer.icoX` in `common.icoL`. A missing list or entry
        // leaves it null.
        val icon = common.icoL?.getOrNull(layer.icoX)?.res
        // A negative opacity, zoomMin or zoomMax counts as unset and becomes null. For example, a
        // zoomMin of -1 gives null.
        MapLayer(
            layer.id,
            url,
            sub,
            layer.lbl,
            icon,
            layer.attrb,
            show,
            selectable,
            layer.opacity?.takeUnless { it < 0 },
            layer.zoomMin?.takeUnless { it < 0 },
            layer.zoomMax?.takeUnless { it < 0 },
            layer.initBBox?.toGeoRect(),
            layer.extent?.toGeoRect()
        )
    }
}

/**
 * Any `Exception` from loading, instantiating or casting the class by name falls back to
 * `ExternalBrowserFallback`.
 */
fun newExternalBrowserManager(): ExternalBrowserManager = try {
    Class.forName("de.talnolor.web.ChromeCustomTabsExternalBrowserManager").newInstance() as ExternalBrowserManager
} catch (e: Exception) {
    e.printStackTrace()
    ExternalBrowserFallback()
}

/** Sets the arguments of a location search: its configuration and where its result goes. */
fun LocationSearchFragment.setLocationSearchArgs(
    configuration: LocationSearchConfiguration,
    requestKey: String,
    result: Serializable? = null
) {
    arguments = Bundle().apply {
        putSerializable(
            "LocationSearch.LocationResult",
            LocationResultCallback(
                requestKey,
                result
            )
        )
        putSerializable(
            "LocationSearchScreen.LocationSearchConfiguration",
            configuration
        )
    }
}

fun openLocationScreen(
    screenMessage: ScreenMessage?,
    searchRequest: Location,
    time: DateTime?
): LocationScreen {
    // A given time is used as is. With no time, the value stays null while
    // REQUEST_NOW_SETS_NOW_MODE is true (its default), and otherwise it becomes a freshly
    // constructed `DateTime`.
    val timeToUse = time ?: if (AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
        time
    } else {
        DateTime()
    }
    val params = SearchParams(searchRequest, timeToUse, true)
    // Opens the location details type with no offline flag.
    return createLocationScreen(screenMessage, params, true, null)
}

fun openLocationScreen(
    screenMessage: ScreenMessage?,
    searchRequest: SearchParams,
    offlineOnly: Boolean?
): LocationScreen {
    return createLocationScreen(screenMessage, searchRequest, false, offlineOnly)
}

fun createLocationScreen(
    screenMessage: ScreenMessage?,
    searchRequest: SearchParams,
    isLocationDetails: Boolean,
    offlineOnly: Boolean?
): LocationScreen {
    var screenMessage = screenMessage
    val screen = LocationScreen()
    // `&&` binds tighter than `||`. So a type of 2 under default config forces the info tab, and
    // SHOW_INFO_TAB_ONLY forces it for every type. Either way it replaces any message the caller
    // passed.
    if (searchRequest.location.type != 1 && searchRequest.location.type != 99 && !MainConfig.instance.getBoolean("SHOW_BOARDS_FOR_ALL_LOCATIONS", false) || MainConfig.instance.getBoolean("SHOW_INFO_TAB_ONLY", false)) {
        // Only the info tab is offered for other location types unless the config allows boards for them
        screenMessage = ScreenMessage(arrayOf(MessageLevel.INFO), MessageLevel.INFO)
    }
    // The default applies only when the caller gave no message and the override above did not
    // fire.
    if (screenMessage == null) {
        screenMessage = if (AppConfig.instance.getBoolean("SHOW_INFO_TAB_FIRST", false)) {
            ScreenMessage(null, MessageLevel.INFO)
        } else {
            ScreenMessage(
                null,
                if (searchRequest.departure)
                    MessageLevel.DEPARTURE
                else
                    MessageLevel.ARRIVAL
            )
        }
    }
    screen.arguments = Bundle().apply {
        putString(
            "ARGS_TRM_NAME",
            (if (isLocationDetails) ScreenType.LOCATION_DETAILS else ScreenType.DEPARTURE_RESULTS).name
        )
        putParcelable("ARG_TABS", screenMessage)
        putString("ARG_REQUEST_PARAMS", searchRequest.requestParams())
        // The key is left out when `offlineOnly` is null, so a missing key is distinct from false.
        if (offlineOnly != null) {
            putBoolean("ARG_OFFLINE_ONLY_REQUEST", offlineOnly)
        }
    }
    return screen
}

fun logInfo(tag: String, message: String) {
    Log.i(buildLogTag(tag), message)
}

fun logError(tag: String, message: String, throwable: Throwable?) {
    Log.e(buildLogTag(tag), message, throwable)
}

fun logFormatted(tag: String, format: String, arg: Any?) {
    // The format string gets exactly one argument.
    Log.d(buildLogTag(tag), String.format(format, arg))
}

/**
 * A tag of "Map", for example, becomes "TransportRuntime.Map".
 */
fun buildLogTag(tag: String): String {
    return "TransportRuntime.$tag"
}

var appContext: Context? = null

// null -> -1, false -> 0, true -> 1
fun booleanToByte(value: Boolean?): Byte {
    if (value != null) {
        if (value) {
            return 1
        }
        return 0
    }
    return -1
}

fun byteToBoolean(value: Byte): Boolean? {
    // This is the inverse of `booleanToByte`. Any byte other than 0 or 1, including -1, gives
    // null.
    if (value.toInt() != 0) {
        if (value.toInt() != 1) {
            return null
        }
        return true
    }
    return false
}

fun checkElementsNotNull(array: Array<Any?>, count: Int): Array<Any?> {
    // Only the first `count` elements are checked, and the first null found is reported by its
    // index. A `count` larger than the array throws an index error. The same array is returned.
    for (i in 0 until count) {
        if (array[i] == null) {
            throw NullPointerException("at index $i")
        }
    }
    return array
}
