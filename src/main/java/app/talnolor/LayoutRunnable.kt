/*
 * Runs a deferred height update on a view chosen by mode. Mode 0 casts value to FloorChooserView
 * and sizes its floor layout. Any other mode casts value to TrackCoachView and sizes its content
 * view. A value that does not match the mode throws ClassCastException.
 */
package app.talnolor

import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.utils.AppUtils

class LayoutRunnable(val value: Any, val target: Int, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> { // FloorChooserView
                val view: FloorChooserView = value as FloorChooserView
                val visibleAreaHeight: Int = target
                val floorChooser: FloorChooserView = view
                // Vertical padding is removed from the visible height before relayout, e.g. 500
                // minus padding 20 and 10 leaves 470.
                view.floorLayout.availableHeight = (visibleAreaHeight - floorChooser.getPaddingBottom()) - floorChooser.getPaddingTop()
                floorChooser.floorLayout.updateLayout()
            }

            else -> { // TrackCoachView
                val trackCoachView: TrackCoachView = (value as TrackCoachView)
                trackCoachView.contentView.getLayoutParams().height = AppUtils.dpToPx(trackCoachView.context, target)
                // The callback is optional and runs only after the new height is set.
                val runnable = trackCoachView.onHeightChanged
                if (runnable != null) {
                    runnable.invoke()
                }
            }
        }
    }

}
