package de.talnolor.utils

import android.content.Context
import app.talnolor.RepeatingPushAbo
import de.talnolor.spf.R

/** Texts about push alerts. */
object PushUtils {
    /** The days on which [abo] alerts ("Alerts on Mon, Tue"). */
    @JvmStatic
    fun getAddInfo(context: Context, abo: RepeatingPushAbo): String =
        context.getString(R.string.haf_push_add_info_days, abo.getOperationDaysText())
}
