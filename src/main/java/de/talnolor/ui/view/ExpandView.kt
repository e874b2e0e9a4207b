package de.talnolor.ui.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** A [header] row that shows or hides its [contentView] when tapped; the content starts hidden. */
class ExpandView(context: Context, header: View, val contentView: View) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        addView(header)
        addView(contentView)
        contentView.visibility = GONE
        header.setOnClickListener { contentView.visibility = if (contentView.visibility == VISIBLE) GONE else VISIBLE }
    }
}
