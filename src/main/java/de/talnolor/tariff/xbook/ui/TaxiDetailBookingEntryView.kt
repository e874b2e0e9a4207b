/*
 * Builds the booking header in code as a vertical stack of text views and a progress bar, added in
 * a fixed order, with each setter writing one of them. The status line is shared: data, setStatus
 * and setError all write it, so whichever runs last is shown.
 */
package de.talnolor.tariff.xbook.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.talnolor.TaxiBooking
import de.talnolor.android.R

/** The header of a taxi booking: its route and state, pick-up date, whether it can be cancelled, last update. */
class TaxiDetailBookingEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), BookingEntryView {
    val titleView = TextView(context)
    val statusView = TextView(context)
    val dateView = TextView(context)
    /**
     * Hidden until setCancelable(true).
     */
    val cancelableView = TextView(context).apply { setText(R.string.haf_xbook_booking_cancelable); visibility = GONE }
    val swipeTextView = TextView(context)
    /**
     * Shown only while setGeneratingLink(true).
     */
    private val linkProgress = ProgressBar(context).apply { visibility = GONE }

    init {
        orientation = VERTICAL
        listOf(titleView, statusView, dateView, cancelableView, swipeTextView, linkProgress).forEach { addView(it) }
    }

    var data: TaxiBooking? = null
        set(value) {
            field = value
            // Null data clears the title; start "A" and target "B" give "A → B".
            titleView.text = value?.let { "${it.start} → ${it.target}" }
            statusView.text = value?.state
        }

    fun setStatus(status: app.talnolor.BookingStatus?) {
        statusView.text = status?.state
    }

    /** Shows [message] in place of the status. */
    override fun setError(message: Int) {
        statusView.setText(message)
    }

    fun setDate(date: String?) {
        dateView.text = date
    }

    fun setCancelable(cancelable: Boolean) {
        cancelableView.visibility = if (cancelable) View.VISIBLE else View.GONE
    }

    fun setSwipeText(text: String?) {
        swipeTextView.text = text
    }

    fun setGeneratingLink(generating: Boolean) {
        linkProgress.visibility = if (generating) View.VISIBLE else View.GONE
    }
}
