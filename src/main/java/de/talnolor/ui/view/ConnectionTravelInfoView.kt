package de.talnolor.ui.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.common.R

/** The travel information of a connection: its eco text. */
class ConnectionTravelInfoView(context: Context) : LinearLayout(context) {
    init {
        addView(TextView(context).apply { id = R.id.text_connection_eco })
    }
}
