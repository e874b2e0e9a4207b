package app.talnolor

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF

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
 * Returns an empty vector when config is null or empty or when the request fails. Failures reach
 * the callback, but cancellations do not.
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
            if (!(e is NetworkException && (requester as HttpRequestTask).isCancelled)) {
                callback?.let { cb -> CallbackUtils.notifyError(cb, e.toRequestError()) }
            }
        }
    }
    return result
}

fun bundleOf(vararg pairs: LayerState): Bundle {
    val bundle = Bundle(pairs.size)
    for (pair in pairs) {
        // The key must be a String, or this cast throws ClassCastException.
        val key = pair.first as String
        val value = pair.second
        when (value) {
            // A null value is stored as a null String, since a Bundle has no untyped null entry.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // Never null here, because value is known to be an array.
                val componentType = value.javaClass.componentType!!
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) ->
                        @Suppress("UNCHECKED_CAST")
                        bundle.putParcelableArray(key, value as Array<Parcelable>)

                    // String must be tested before CharSequence because every String is a
                    // CharSequence; reversing the order would store string arrays as CharSequence
                    // arrays.
                    String::class.java.isAssignableFrom(componentType) ->
                        @Suppress("UNCHECKED_CAST")
                        bundle.putStringArray(key, value as Array<String>)

                    CharSequence::class.java.isAssignableFrom(componentType) ->
                        @Suppress("UNCHECKED_CAST")
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)

                    // Java arrays are themselves Serializable, so this stores the whole array as
                    // one Serializable value. It is also why the Array branch must stay above the
                    // plain Serializable branch.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        bundle.putSerializable(key, value as Serializable)
                    }

                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\""
                        )
                    }
                }
            }

            is Serializable -> bundle.putSerializable(key, value)
            is IBinder -> bundle.putBinder(key, value)
            is Size -> bundle.putSize(key, value)
            is SizeF -> bundle.putSizeF(key, value)

            else ->
                throw IllegalArgumentException(
                    "Illegal value type " + value.javaClass.canonicalName +
                        " for key \"" + key + "\""
                )
        }
    }

    return bundle
}

fun sendLocation(context: Context, location: Location?, requester: HttpRequester, callback: CancellableListener?): Boolean {
    return sendLocation(context, location, requester, callback, null, false)
}

/**
 * Returns true only when the response was handled. It returns false for a null location, when
 * server requests are skipped, on cancellation, and on any other failure, which is also sent to
 * the callback.
 */
fun sendLocation(
    context: Context,
    location: Location?,
    requester: HttpRequester,
    callback: CancellableListener?,
    extraParam: Int?,
    handlerFlag: Boolean
): Boolean {
    if (location != null && !AppState.getInstance().skipsServerRequests()) {
        try {
            val requestBuilder = ConfigUtils.createRequestBuilder(context)
            val body: HCIRequest = requestBuilder.buildLocationRequest(location, extraParam)
            requestBuilder.resultHandler.handleResult(HciExecutor(context).execute(requester, body), location, callback, handlerFlag)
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
    // Yields null when the common data has no layer list or mapLayX is out of range.
    return common.mapLayerL?.getOrNull(mapLayX)?.let { layer ->
        val url = layer.url?.replace("{s}", "{host}")
        // An empty subdomain list becomes null rather than "". For example, ["a","b"] becomes
        // "a,b".
        val sub = layer.subd.joinToString(",").takeUnless(String::isEmpty)
        val icon = common.icoL?.getOrNull(layer.icoX)?.res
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
 * Loaded by name so the build works without that class. Any failure to load or instantiate it
 * falls back to ExternalBrowserFallback.
 */
fun newExternalBrowserManager(): ExternalBrowserManager = try {
    Class.forName("de.talnolor.web.ChromeCustomTabsExternalBrowserManager").newInstance() as ExternalBrowserManager
} catch (e: Exception) {
    e.printStackTrace()
    ExternalBrowserFallback()
}

fun LocationSearchScreen.setLocationSearchArgs(
    configuration: LocationSearchConfiguration,
    requestKey: String,
    @Suppress("UNUSED_PARAMETER") result: Serializable?,
    @Suppress("UNUSED_PARAMETER") index: Int
) {
    // result and index are ignored; null is always passed on as the result.
    setLocationSearchArgs(configuration, requestKey, null)
}

fun LocationSearchScreen.setLocationSearchArgs(
    configuration: LocationSearchConfiguration,
    requestKey: String,
    result: Serializable?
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
    // A non-null time is used as given. A null time stays null when REQUEST_NOW_SETS_NOW_MODE is
    // true and becomes the current time when it is false.
    val timeToUse = time ?: if (AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
        time
    } else {
        DateTime()
    }
    val params = SearchParams(searchRequest, timeToUse, true)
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
    // && binds tighter than ||, so showInfoTabOnly() forces the info-only tabs for every location
    // type and overrides any screenMessage passed in.
    if (searchRequest.location.type != 1 && searchRequest.location.type != 99 && !MainConfig.instance.showBoardsForAllLocations() || MainConfig.instance.showInfoTabOnly()) {
        // Only the info tab is offered for other location types unless the config allows boards for them
        screenMessage = ScreenMessage(arrayOf(MessageLevel.INFO), MessageLevel.INFO)
    }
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
        // The flag is written only when given, so the screen can tell "not specified" apart from
        // an explicit false.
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
    buildLogTag(tag)
    String.format(format, arg)
}

// Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied
fun checkAppOpPermission(context: Context, permission: String): Int {
    val pid = android.os.Process.myPid()
    val uid = android.os.Process.myUid()
    var packageName: String? = context.packageName
    if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    }
    val op = AppOpsManager.permissionToOp(permission)
    if (op != null) {
        // Falls back to the first package registered for this uid; no packages counts as denied.
        if (packageName == null) {
            val packages = context.packageManager.getPackagesForUid(uid)
            if (packages == null || packages.isEmpty()) {
                return PackageManager.PERMISSION_DENIED
            }
            packageName = packages[0]
        }
        val mode = if (android.os.Process.myUid() == uid && context.packageName == packageName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val appOpsManager = AppOpsCompat.getSystemService(context)
                // On Q and later the op must be allowed for both the calling uid and this app's
                // own uid; the second check runs only if the first passes.
                var result = AppOpsCompat.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName)
                if (result == AppOpsManager.MODE_ALLOWED) {
                    result = AppOpsCompat.checkOpNoThrow(appOpsManager, op, uid, AppOpsCompat.getOpPackageName(context))
                }
                result
            } else {
                context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
            }
        } else {
            context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
        }
        // Any mode other than MODE_ALLOWED, such as ignored, errored or default, reports -2.
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return -2
        }
    }
    return PackageManager.PERMISSION_GRANTED
}

fun buildLogTag(tag: String): String {
    // For example, "Map" becomes "TransportRuntime.Map".
    return "TransportRuntime.$tag"
}

var appContext: Context? = null

fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    // For example, (0,0) to (3,4) gives 5.
    return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
}

/**
 * For example, lerp(10, 20, 0.25) = 5 + 7.5 = 12.5. Fractions outside 0..1 extrapolate.
 */
fun lerp(start: Float, end: Float, fraction: Float): Float {
    return fraction * end + (1.0f - fraction) * start
}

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

/**
 * Inverse of booleanToByte. Any byte other than 0 or 1, such as -1, maps to null.
 */
fun byteToBoolean(value: Byte): Boolean? {
    if (value.toInt() != 0) {
        if (value.toInt() != 1) {
            return null
        }
        return true
    }
    return false
}

fun checkElementsNotNull(array: Array<Any?>, count: Int): Array<Any?> {
    // Only the first count elements are checked. A count larger than the array size throws
    // ArrayIndexOutOfBoundsException.
    for (i in 0 until count) {
        if (array[i] == null) {
            throw NullPointerException("at index $i")
        }
    }
    return array
}
