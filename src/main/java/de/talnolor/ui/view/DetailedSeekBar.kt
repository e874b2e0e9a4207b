/*
 * Stacks a title, a seek bar and a value label vertically. The seek bar is public, so callers set
 * its range and listeners directly.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/** A seek bar with a title and the text of its current value. */
class DetailedSeekBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val valueText = TextView(context)
    val seekBar = SeekBar(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(seekBar)
        addView(valueText)
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setValueText(text: CharSequence?) {
        valueText.text = text
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The child seek bar gets the same state, because enabling or disabling the container
        // alone leaves its children as they were.
        seekBar.isEnabled = enabled
    }
}
