package app.talnolor

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** The coach sequence of a train at its track; [onHeightChanged] runs when its content gets a new height. */
class TrackCoachView(context: Context) : FrameLayout(context) {
    val contentView: View = FrameLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    var onHeightChanged: (() -> Unit)? = null
}
