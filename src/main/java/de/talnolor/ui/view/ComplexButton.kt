/*
 * A vertical, clickable row built in code from two text views, with the summary below the title;
 * the summary starts hidden and changes only through its setter.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.utils.ViewUtils

/** A clickable row with a title and, below it, a summary (hidden while empty). */
class ComplexButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val summary = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        addView(title)
        addView(summary)
        // Hidden from the start, so a button that never gets a summary takes no space below its
        // title.
        summary.visibility = GONE
    }

    fun setTitleText(text: CharSequence?) {
        title.text = text
    }

    fun setSummaryText(text: CharSequence?) = ViewUtils.setTextAndVisibility(summary, text)

    val summaryText: CharSequence get() = summary.text
}
