package de.talnolor.ui.view

import android.content.Context
import android.widget.ImageView

/** An arrow that points up while [expanded], else down. */
class ArrowView(context: Context) : ImageView(context) {
    var expanded = false

    fun updateArrow() {
        rotation = if (expanded) 180f else 0f
    }
}
