/*
 * Passes touches through a gesture detector and tells the listener about a fling that is faster
 * sideways than up or down. Children keep all other gestures.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

/** A row that tells its [OnSwipeListener] when it is flung sideways. */
class HorizontalSwipeLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun interface OnSwipeListener {
        fun onSwiped(view: View)
    }

    var onSwipeListener: OnSwipeListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector follow the rest of the gesture, so it can
        // report a fling.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // For example, velocities (-800, 300) count as a sideways fling, but (200, -900)
            // returns false.
            if (abs(velocityX) <= abs(velocityY)) return false
            onSwipeListener?.onSwiped(this@HorizontalSwipeLayout)
            return true
        }
    })

    /**
     * Takes over only after the detector has reported a fling on a later event. It never takes
     * over on ACTION_DOWN, so children still get the start of a tap.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = detector.onTouchEvent(ev) && ev.action != MotionEvent.ACTION_DOWN

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event) || super.onTouchEvent(event)
}
