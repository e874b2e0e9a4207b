package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A list of text items laid out one below the other (for short lists inside a scrolling screen). */
class CustomListView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setItems(items: List<CharSequence>) {
        removeAllViews()
        items.forEach { addView(TextView(context).apply { text = it }) }
    }
}
