package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The button that shows a search's date and time and opens their picker. */
class DateTimeButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
