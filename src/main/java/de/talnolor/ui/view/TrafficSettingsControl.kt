package de.talnolor.ui.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import de.talnolor.android.map.R

/** The map's button that opens the traffic settings: its icon. */
class TrafficSettingsControl(context: Context) : FrameLayout(context) {
    init {
        addView(ImageView(context).apply { id = R.id.image_mobilitymap_traffic_settings })
    }
}
