package de.talnolor.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import androidx.core.content.ContextCompat
import de.talnolor.common.R

/**
 * Formats the times of a stop: the planned time of day ("HH:mm", times count in minutes from the
 * start of a day), or a countdown in minutes from now, with the realtime time when it differs.
 */
class RealtimeFormatter(private val context: Context) {
    /** How a time with a differing realtime time shows it: by the realtime icon, or by the realtime time. */
    enum class DelayedTimeFormat { REAL_ICON, REAL_TIME }

    private var showCancelation = false
    private var rtIconResId = 0
    private var referenceDays = 0
    private var delayedTimeFormat = DelayedTimeFormat.REAL_TIME
    private var delayColorResource: String? = null

    fun setShowCancelation(show: Boolean) {
        showCancelation = show
    }

    fun setRtIconResId(resId: Int) {
        rtIconResId = resId
    }

    /** The day (days since 1970-01-01, device zone) that the times count from. */
    fun setCountdownReferenceDays(days: Int) {
        referenceDays = days
    }

    fun setDelayedTimeFormat(format: DelayedTimeFormat) {
        delayedTimeFormat = format
    }

    /** The name of the colour resource "haf_delay_<name>" for realtime times without a colour of their own. */
    fun setDelayColorResource(name: String) {
        delayColorResource = name
    }

    fun getFormattedTime(time: Int, rtTime: Int, showDiffs: Boolean, cancelled: Boolean, delayColor: Int): Spannable =
        format(clock(time), time, rtTime, cancelled, delayColor)

    /** Minutes until the (realtime) time, "now" at or before it; from an hour on, the time of day. */
    fun getFormattedCountdown(time: Int, rtTime: Int, showDiffs: Boolean, cancelled: Boolean, delayColor: Int): Spannable {
        val nowMinutes = System.currentTimeMillis() / 60_000 + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000
        val minutes = referenceDays * 1440L + (if (rtTime >= 0) rtTime else time) - nowMinutes
        val text = when {
            minutes <= 0 -> context.getString(R.string.haf_countdown_now)
            minutes < 60 -> context.getString(R.string.haf_countdown_minutes, minutes)
            else -> return getFormattedTime(time, rtTime, showDiffs, cancelled, delayColor)
        }
        return format(text, time, rtTime, cancelled, delayColor)
    }

    private fun format(text: String, time: Int, rtTime: Int, cancelled: Boolean, delayColor: Int): Spannable {
        val result = SpannableStringBuilder(text)
        if (rtTime >= 0 && rtTime != time) {
            val start = result.length
            result.append(' ')
            if (delayedTimeFormat == DelayedTimeFormat.REAL_ICON && rtIconResId != 0) {
                result.append('*')
                ContextCompat.getDrawable(context, rtIconResId)?.let { icon ->
                    val size = (Paint().textSize).toInt()
                    icon.setBounds(0, 0, size, size)
                    result.setSpan(ImageSpan(icon), start + 1, result.length, 0)
                }
            } else {
                result.append(clock(rtTime))
                result.setSpan(ForegroundColorSpan(color(delayColor)), start + 1, result.length, 0)
            }
        }
        if (cancelled && showCancelation) result.setSpan(StrikethroughSpan(), 0, result.length, 0)
        return result
    }

    /** The colour of a [delay]: the backend's [delayColor], else the app's delay colour; [type] names the list. */
    fun getDelayColor(delayColor: Int, @Suppress("UNUSED_PARAMETER") delay: Int, @Suppress("UNUSED_PARAMETER") type: String): Int = color(delayColor)

    private fun color(delayColor: Int): Int {
        if (delayColor != 0) return delayColor
        val id = delayColorResource?.let { context.resources.getIdentifier("haf_delay_$it", "color", context.packageName) } ?: 0
        return if (id != 0) ContextCompat.getColor(context, id) else Color.RED
    }

    private fun clock(minutes: Int) = "%02d:%02d".format((minutes / 60) % 24, minutes % 60)
}
