package de.talnolor.location.info

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.talnolor.JourneyDetails

/** The line's name as a label; hidden without a line. */
class SignetView(context: Context) : TextView(context) {
    fun setProductAndVisibility(product: JourneyDetails?) {
        text = product?.journey?.name
        visibility = if (product == null) GONE else VISIBLE
    }
}

/** A line of the line-status list: its icon, signet, the percentage badge and the status badge of [product]. */
class LineStatusLineView(context: Context, val product: JourneyDetails, val iconHidden: Boolean = false) : LinearLayout(context) {
    val iconView: ImageView? = ImageView(context)
    val signetView: SignetView? = SignetView(context)
    val percentageView: TextView? = TextView(context).apply { background = GradientDrawable() }
    val statusView: TextView? = TextView(context).apply { background = GradientDrawable() }

    init {
        listOf(iconView, signetView, percentageView, statusView).forEach(::addView)
    }
}
