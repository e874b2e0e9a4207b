package de.talnolor.tooltip

import android.content.Context
import android.view.View
import android.widget.Toast

/** Shows the hints of a screen, as short messages. */
class TooltipManager(private val context: Context) {
    fun show(text: CharSequence?) {
        if (!text.isNullOrEmpty()) Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    /** A hint at [view]; the placement arguments are those of the hint popup. */
    fun showAtView(text: CharSequence?, gravity: Int, view: View, offset: Int, tag: String?, priority: Int) = show(text)

    fun showOnScreen(text: CharSequence?, priority: Int) = show(text)
}
