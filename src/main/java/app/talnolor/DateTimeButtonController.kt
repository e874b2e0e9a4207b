package app.talnolor

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The date-time button of a request screen: shows whether the request's time is of departure or arrival,
 * and the time ([timeProvider]; null: now); a tap opens the date and time options.
 */
class DateTimeButtonController(
    val fragment: Fragment,
    val requestParams: ConnectionRequestParams,
    val timeProvider: TimeProvider,
    val shortDateFormat: Boolean,
) {
    /** The selected time of the request; null for now. */
    fun interface TimeProvider {
        fun getSelectedTime(): DateTime?
    }

    var dateTimeButton: TextView? = null

    val context: Context
        get() = fragment.requireContext()

    /** Opens the date and time options over the screen. */
    inner class DateTimeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            (fragment.requireActivity() as MainActivity).screenNavigation.push(DateTimeOptionsFragment())
        }
    }
}
