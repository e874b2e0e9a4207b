package de.talnolor.ui.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Input rows of vias: a text and a delete control per row. */
class ViaListView(context: Context, count: Int) : LinearLayout(context) {
    private val inputs = List(count) { TextView(context) }
    private val deletes = List(count) { Button(context) }

    init {
        orientation = VERTICAL
        for (i in 0 until count) addView(LinearLayout(context).apply { addView(inputs[i]); addView(deletes[i]) })
    }

    fun setViaInputText(index: Int, text: String?) {
        inputs[index].text = text
    }

    fun setViaDeleteVisibility(index: Int, visibility: Int) {
        deletes[index].visibility = visibility
    }
}
