/*
 * Paints a drawable over its children as two bands, at the top and at the bottom, whose heights
 * come from the system bar insets it is given.
 */
package de.talnolor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

/** A layout that paints [insetForeground] under the system bars, whose insets it keeps in [systemBarInsets]. */
class SkippingOffsetLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val systemBarInsets = Rect()
    var insetForeground: Drawable? = null

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val foreground = insetForeground ?: return
        // The drawable is drawn after super.draw, so it lies over the children. The insets stay
        // zero until someone sets them, and zero insets give bands of no height.
        foreground.setBounds(0, 0, width, systemBarInsets.top)
        foreground.draw(canvas)
        // Example: with a height of 800 and a bottom inset of 48, the band covers y 752 to 800.
        foreground.setBounds(0, height - systemBarInsets.bottom, width, height)
        foreground.draw(canvas)
    }
}
