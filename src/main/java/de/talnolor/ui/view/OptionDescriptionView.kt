package de.talnolor.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import de.talnolor.utils.StationTableOptionDescriptionProvider

/** Shows the text of the options set on a request; swiping it away can be allowed. */
class OptionDescriptionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var isSwipeEnabled = false
        private set

    fun setDescriptionText(text: CharSequence?) {
        this.text = text
    }

    /** Shows [warning] as the description, hidden without one. */
    fun setWarning(warning: CharSequence?) {
        text = warning
        visibility = if (warning.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setSwipeEnabled(enabled: Boolean) {
        isSwipeEnabled = enabled
    }

    companion object {
        /** The options' texts joined by commas; null without a provider. */
        fun getOptionDescription(provider: StationTableOptionDescriptionProvider?, resources: Resources): CharSequence? =
            provider?.descriptions?.joinToString(", ")

        fun getOptionCount(provider: StationTableOptionDescriptionProvider?): Int = provider?.descriptions?.size ?: 0
    }
}
