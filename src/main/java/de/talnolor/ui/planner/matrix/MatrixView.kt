/*
 * Draws connections as a timetable matrix and maps taps back to columns, with one column per
 * connection, time running downward and one coloured bar per section. All drawing and tap handling
 * go through the shared viewport, which is the part of the content on screen. The viewport's x is
 * in column pixels and its y is in minutes since the search date. setMatrixConnections,
 * onSizeChanged and constrainViewport keep the viewport inside the columns, and scrollToConnection
 * animates it. onDraw scales minutes to screen height, while taps go first to the edge controls
 * and then to a column index.
 */
package de.talnolor.ui.planner.matrix

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.talnolor.MatrixConnection
import java.util.Calendar

/**
 * The connections as a matrix: a column per connection, time going down, a bar per ride. [viewport] is
 * the part shown, in content units: x in pixels of the columns ([contentWidth]), y in minutes since
 * the search date. A tap on a column tells its index.
 */
class MatrixView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f }
    private var searchDate: Long = System.currentTimeMillis()
    private var currentTime: Long = System.currentTimeMillis()
    private var loading = false
    private var errorVisible = false
    private var errorText: CharSequence? = null
    private var columnTapListener: ((Int) -> Unit)? = null

    var matrixConnections: List<MatrixConnection> = emptyList()
        private set
    /**
     * Starts 240 minutes tall and zero wide; onSizeChanged gives it the view's width, so one
     * content unit on x equals one screen pixel.
     */
    var viewport = RectF(0f, 0f, 0f, 240f)
    val contentRect = RectF()
    /**
     * For example, 5 connections make 5 × 200 = 1000.
     */
    val contentWidth: Float get() = matrixConnections.size * COLUMN_WIDTH
    val initialized: Boolean get() = width > 0 && matrixConnections.isNotEmpty()
    var initialAnimationDone = false
    /**
     * Interpolates each edge linearly; at f = 0.5 a left edge going from 0 to 400 gives 200.
     */
    val rectEvaluator = TypeEvaluator<RectF> { f, a, b ->
        RectF(a.left + (b.left - a.left) * f, a.top + (b.top - a.top) * f, a.right + (b.right - a.right) * f, a.bottom + (b.bottom - a.bottom) * f)
    }
    var viewportAnimator: ValueAnimator = ValueAnimator()
    val animatorUpdateListener = ValueAnimator.AnimatorUpdateListener {
        // Each frame replaces the viewport with a copy of the animated rectangle and then redraws.
        viewport = RectF(it.animatedValue as RectF)
        invalidate()
    }

    private val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on the down event lets the detector receive the rest of the gesture, so
        // it can report the tap.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // The edge zones, each 48 px wide, take the tap before any column, but only while
            // their control is visible.
            if (earlierVisible && e.x < EDGE_WIDTH) return true.also { earlierTapListener?.onTap() }
            if (laterVisible && e.x > width - EDGE_WIDTH) return true.also { laterTapListener?.onTap() }
            // With the usual equal widths the scale is 1; for example, left 300 and a tap at x =
            // 150 give 450 / 200 = 2.25, which is column 2.
            val column = ((viewport.left + e.x * viewport.width() / maxOf(1f, contentRect.width())) / COLUMN_WIDTH).toInt()
            if (column in matrixConnections.indices) columnTapListener?.invoke(column)
            return true
        }
    })

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        contentRect.set(0f, 0f, w.toFloat(), h.toFloat())
        // Keeps the viewport as wide as the view, then clamps it.
        viewport.right = viewport.left + w
        constrainViewport()
    }

    fun setLoading(loading: Boolean?) {
        // A null value counts as not loading.
        this.loading = loading == true
        invalidate()
    }

    fun setSearchDate(date: Calendar) {
        searchDate = date.timeInMillis
    }

    fun setCurrentTime(time: Calendar) {
        currentTime = time.timeInMillis
        invalidate()
    }

    fun setErrorVisible(visible: Boolean) {
        errorVisible = visible
        invalidate()
    }

    fun setErrorText(text: CharSequence?) {
        errorText = text
        invalidate()
    }

    /** [atStart]: new columns (earlier ones) come before the shown ones, else after them. */
    fun setMatrixConnections(connections: List<MatrixConnection>, atStart: Boolean = false) {
        val added = connections.size - matrixConnections.size
        // Shifts the viewport by the added columns so the same connections stay in view; 3 added
        // earlier ones move it 600 to the right.
        if (atStart && added > 0) viewport.offset(added * COLUMN_WIDTH, 0f)
        matrixConnections = connections
        constrainViewport()
        invalidate()
    }

    /** Scrolls to the column [index] over [duration] ms. */
    fun scrollToConnection(index: Int, duration: Long) {
        if (index !in matrixConnections.indices) return
        // Only x changes, and the vertical position is kept.
        val target = RectF(viewport).apply { offsetTo(index * COLUMN_WIDTH, top) }
        // The running animation is cancelled so it stops writing to the viewport.
        stopScrolling()
        viewportAnimator = ValueAnimator.ofObject(rectEvaluator, RectF(viewport), target).apply {
            this.duration = duration
            addUpdateListener(animatorUpdateListener)
            start()
        }
    }

    fun stopScrolling() {
        viewportAnimator.cancel()
    }

    /** The y (minutes since the search date) of [time] (ms). */
    fun getYForTime(time: Long): Float = (time - searchDate) / 60_000f

    /** Space above and below the range from [min] to [max]: a tenth of it, at least 10 minutes. */
    fun getVerticalPadding(min: Float, max: Float): Float = maxOf(10f, (max - min) / 10f)

    /** Keeps the viewport inside the columns. */
    fun constrainViewport() {
        val width = viewport.width()
        // For example, contentWidth 1000 and width 400 keep left in the range 0 to 600; with fewer
        // columns than the view holds, left is 0.
        val left = viewport.left.coerceIn(0f, maxOf(0f, contentWidth - width))
        viewport.offsetTo(left, viewport.top)
    }

    /** Scrolls so that the viewport's left is at [x] and its bottom at [y]. */
    fun scrollToPosition(x: Float, y: Float) {
        // Nothing clamps the result here; call constrainViewport if it must stay inside the
        // columns.
        viewport.offsetTo(x, y - viewport.height())
    }

    fun refreshViewport() = invalidate()

    fun setOnColumnTapListener(listener: (Int) -> Unit) {
        columnTapListener = listener
    }

    // The earlier and later controls at the left and right edge
    fun interface TapListener {
        fun onTap()
    }

    private var earlierTapListener: TapListener? = null
    private var laterTapListener: TapListener? = null
    private var earlierVisible = false
    private var laterVisible = false

    fun setOnEarlierTapListener(listener: TapListener?) {
        earlierTapListener = listener
    }

    fun setOnLaterTapListener(listener: TapListener?) {
        laterTapListener = listener
    }

    fun setVisibilityEarlier(visible: Boolean) {
        earlierVisible = visible
        invalidate()
    }

    fun setVisibilityLater(visible: Boolean) {
        laterVisible = visible
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = taps.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        // Gives pixels per minute; a height of 960 over a 240-minute viewport gives 4.
        val scaleY = height / maxOf(1f, viewport.height())
        if (errorVisible) {
            paint.color = Color.GRAY
            // With the error shown, only its text is drawn and nothing else.
            canvas.drawText(errorText?.toString().orEmpty(), 16f, 48f, paint)
            return
        }
        matrixConnections.forEachIndexed { column, connection ->
            val x = column * COLUMN_WIDTH - viewport.left
            for (section in connection.sections) {
                paint.color = section.color
                // A departure 30 minutes after the search date with viewport top 0 lands at 30 × 4
                // = 120 px.
                val top = (getYForTime(section.departureTime) - viewport.top) * scaleY
                val bottom = (getYForTime(section.arrivalTime) - viewport.top) * scaleY
                canvas.drawRect(x + 8, top, x + COLUMN_WIDTH - 8, bottom, paint)
                paint.color = Color.WHITE
                canvas.drawText(section.label.orEmpty(), x + 12, top + paint.textSize, paint)
            }
            paint.color = Color.BLACK
            // The duration text sits at the bottom of each column, whatever the viewport's y.
            canvas.drawText(connection.durationText.orEmpty(), x + 8, height - 8f, paint)
        }
        paint.color = Color.BLACK
        if (earlierVisible) canvas.drawText("\u2039", 8f, height / 2f, paint)
        if (laterVisible) canvas.drawText("\u203A", width - EDGE_WIDTH / 2, height / 2f, paint)
        paint.color = Color.RED
        // A red line across the view marks the current time at the same scale as the bars.
        val now = (getYForTime(currentTime) - viewport.top) * scaleY
        canvas.drawLine(0f, now, width.toFloat(), now, paint)
    }

    private companion object {
        const val COLUMN_WIDTH = 200f
        const val EDGE_WIDTH = 48f
    }
}
