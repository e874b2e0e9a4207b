package app.talnolor

import android.app.Activity
import android.view.View
import de.talnolor.hci.model.HCIResult
import de.talnolor.spf.R

/** Helpers for the activity's shared UI. */
object HciUtils {
    /** Runs each task at once on the thread that hands it over. */
    @JvmStatic
    fun getDefaultExecutor(): java.util.concurrent.Executor = java.util.concurrent.Executor { it.run() }

    /**
     * Lets the navigation banner show on the current screen or not. The banner shows only while a
     * navigation session runs; without one it stays hidden either way.
     */
    @JvmStatic
    fun setNavigationBannerActivated(activity: Activity, activated: Boolean) {
        activity.findViewById<View>(R.id.navigation_banner)?.isActivated = activated
    }

    /** The error of a result whose overall or service error code [err] is not OK; null when both are OK. */
    @JvmStatic
    fun toServiceErrorResult(result: HCIResult, err: String?): ConnectionError? {
        val code = result.err?.takeIf { it != "OK" } ?: err?.takeIf { it != "OK" } ?: return null
        return ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, code)
    }

    // --- Tariff search: request values and messages ---

    /** The HCI form of [location]: its id, name and type S for a station (else ALL); null stays null. */
    @JvmStatic
    fun toHciLocation(location: de.talnolor.data.Location?): de.talnolor.hci.model.HCILocation? = location?.let {
        de.talnolor.hci.model.HCILocation().apply { extId = it.id; name = it.name; type = if (it.type == 1) "S" else "ALL" }
    }

    /** The date of [dateTime] in the device's zone as yyyyMMdd. */
    @JvmStatic
    fun formatDateCompact(dateTime: DateTime): String = zoned(dateTime).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE).take(8)

    /** The time of [dateTime] in the device's zone as HHmmss. */
    @JvmStatic
    fun formatHhmmssDefault(dateTime: DateTime): String = zoned(dateTime).format(java.time.format.DateTimeFormatter.ofPattern("HHmmss"))

    private fun zoned(dateTime: DateTime) = java.time.Instant.ofEpochMilli(dateTime.fields.millis).atZone(java.time.ZoneId.systemDefault())

    /** Adds the texts of [msgL] to [list]; the flag and [offset] are not used by the messages of this app. */
    @JvmStatic
    fun addMessagesDefault(list: MutableList<IJourneyMessage>, msgL: List<de.talnolor.hci.model.HCIMessage>?, common: de.talnolor.hci.model.HCICommon, flag: Boolean, offset: Int) {
        msgL?.mapNotNullTo(list) { m -> m.txtN?.let { object : IJourneyMessage { override val text = it } } }
    }
}
