/*
 * Turns a tap on one of two inflated buttons into a state, reported first to a new TrackingManager
 * and then to the listener if one is set; this view's buttons never give LATER.
 */
package de.talnolor.reviews.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import app.talnolor.TrackingManager
import de.talnolor.android.R

/** Asks whether the user likes the app; the answer goes to the tracking manager and the [setStateChangedListener] listener. */
class SmartReviewView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class State { LIKED, NOT_LIKED, LATER }

    fun interface StateChangedListener {
        fun onStateChanged(state: State)
    }

    private var listener: StateChangedListener? = null

    fun setStateChangedListener(listener: StateChangedListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The buttons come from the inflated layout; the !! throws if the layout lacks either id.
        findViewById<Button>(R.id.button_smart_review_yes)!!.setOnClickListener { answer(State.LIKED) }
        findViewById<Button>(R.id.button_smart_review_no)!!.setOnClickListener { answer(State.NOT_LIKED) }
    }

    private fun answer(state: State) {
        // Tracking happens even when no listener is set.
        TrackingManager(context).onSmartReviewState(state)
        listener?.onStateChanged(state)
    }
}
