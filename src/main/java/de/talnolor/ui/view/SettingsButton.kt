package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The switch of a setting in the settings list. */
class SettingsButton(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)
