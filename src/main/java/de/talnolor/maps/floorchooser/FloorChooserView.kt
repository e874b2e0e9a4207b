package de.talnolor.maps.floorchooser

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

/** The floor chooser of an indoor map: its list of floors takes the height that the map leaves it. */
class FloorChooserView(context: Context) : FrameLayout(context) {
    val floorLayout = FloorLayout(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }

    /** The list of floors. */
    class FloorLayout(context: Context) : LinearLayout(context) {
        /** The height in pixels that the list may take. */
        var availableHeight = 0

        /** Gives the list [availableHeight]. */
        fun updateLayout() {
            layoutParams?.let {
                it.height = availableHeight
                layoutParams = it
            }
        }
    }
}
