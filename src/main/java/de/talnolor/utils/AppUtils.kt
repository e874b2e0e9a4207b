package de.talnolor.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.InputMethodManager
import de.talnolor.app.MainConfig

/** App-wide helpers: device layout, build flavours, version and the soft keyboard. */
object AppUtils {
    /** True where the activity's layout has the tablet details stage; the app ships the phone layout. */
    @JvmField
    val isTabletLayout = false

    /** The configured flavours (config FLAVORS, comma-separated), in overlay order. */
    @JvmStatic
    val flavors: Array<String>
        get() = MainConfig.instance.get("FLAVORS").orEmpty().split(',').filter { it.isNotBlank() }.toTypedArray()

    @JvmStatic
    lateinit var appContext: Context

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The app's version name, optionally with its version code. */
    @JvmStatic
    fun getAppVersionName(withCode: Boolean): String? {
        val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        return if (withCode) "${info.versionName} (${info.longVersionCode})" else info.versionName
    }

    /** True while the device has a connected network. */
    @JvmStatic
    fun isDeviceOnline(context: Context?): Boolean =
        context?.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /** The HCI protocol version the app speaks (config HCI_VERSION, default 1.0). */
    @JvmStatic
    fun getHciVersion(): String = MainConfig.instance.get("HCI_VERSION") ?: "1.0"

    /** [getHciVersion] as a number (1.27 for "1.27"). */
    @JvmStatic
    fun getHciVersionCode(): Double = getHciVersion().toDoubleOrNull() ?: 1.0

    /** True for a debuggable build. */
    @JvmStatic
    fun isDebug(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    // --- Location search ---
    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Runs [runnable] on the main thread: at once when called there, else posted. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }

    /** The platform's speech recognizer intent for the given language model (e.g. "web_search"). */
    @JvmStatic
    fun getSpeechIntent(languageModel: String): Intent =
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel)

    /** Opens the system settings page of this app, where the user grants its permissions. */
    @JvmStatic
    fun openSystemPermissionSettingsForApp(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** True when the layout runs right to left. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isRtl(context: Context): Boolean = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** [dp] density-independent pixels in pixels of [context]'s display. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
