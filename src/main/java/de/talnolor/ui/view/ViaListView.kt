package de.talnolor.ui.view

import android.content.Context
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Input rows of vias: a text and a delete control per row. */
class ViaListView(context: Context, count: Int) : LinearLayout(context) {
    private val inputs = List(count) { TextView(context) }
    private val deletes = List(count) { Button(context) }
    private val durations = List(count) { EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER } }

    init {
        orientation = VERTICAL
        for (i in 0 until count) addView(LinearLayout(context).apply { addView(inputs[i]); addView(durations[i]); addView(deletes[i]) })
    }

    /** The minutes stayed at via [index] can be entered only for a set via. */
    fun setDurationEnabled(index: Int, enabled: Boolean) {
        durations[index].isEnabled = enabled
    }

    fun setDurationValue(index: Int, minutes: Int) {
        durations[index].setText(minutes.toString())
    }

    fun setViaInputText(index: Int, text: String?) {
        inputs[index].text = text
    }

    fun setViaDeleteVisibility(index: Int, visibility: Int) {
        deletes[index].visibility = visibility
    }
}
