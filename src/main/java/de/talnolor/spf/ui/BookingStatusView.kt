package de.talnolor.spf.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** The status of a booking as text. */
class BookingStatusView(context: Context) : AppCompatTextView(context)
