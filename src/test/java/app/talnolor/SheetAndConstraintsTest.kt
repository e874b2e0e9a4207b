/*
 * Checks SheetInsetsHandler with a SheetInsetsBehavior. The handler reads the behavior's flags and
 * sets the view's padding from the padding it started with plus the system-bar insets. It sets the
 * top margin from the top inset and raises the peek height by the gesture inset. The second test
 * checks Constraints equality, hash code and copy constructor, with and without a content URI
 * trigger.
 */
package app.talnolor

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.internal.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SheetAndConstraintsTest {
    @Test
    fun bottomSheetTakesInsetsFromItsInitialPadding() {
        val view = View(RuntimeEnvironment.getApplication())
        view.layoutParams = ViewGroup.MarginLayoutParams(100, 100)
        val behavior = SheetInsetsBehavior(100).apply {
            paddingBottomSystemWindowInsets = true
            paddingLeftSystemWindowInsets = true
            marginTopSystemWindowInsets = true
        }
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 20, 30, 40))
            .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 50))
            .build()
        val handler = SheetInsetsHandler(behavior, true)
        // Applied twice, so the padding must be recomputed from the initial padding rather than
        // added onto the previous result.
        repeat(2) { handler.onApplyWindowInsets(view, insets, ViewUtils.RelativePadding(5, 0, 6, 7)) }

        // Initial start padding 5 plus the system bars' left inset 10 gives 15.
        assertEquals(15, view.paddingLeft)
        // Initial bottom padding 7 plus the system bars' bottom inset 40 gives 47; the gesture
        // inset of 50 does not enter the padding.
        assertEquals(47, view.paddingBottom)
        // Takes the system bars' top inset of 20, because the top-margin flag is set.
        assertEquals(20, (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        // Stays 0, because no left-margin flag is set.
        assertEquals(0, (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        // Matches the initial 100 plus the mandatory gesture inset's bottom of 50.
        assertEquals(150, behavior.peekHeight)
    }

    @Test
    fun constraintsCompareAllTheirFields() {
        // A builder with nothing set equals NONE, so equality covers the defaults.
        assertEquals(Constraints.NONE, Constraints(Constraints.Builder()))
        assertFalse(Constraints.NONE.hasContentUriTriggers())
        val withTrigger = Constraints(Constraints.Builder().apply { triggers.add(Uri.parse("content://stops"), true) })
        assertTrue(withTrigger.hasContentUriTriggers())
        assertNotEquals(Constraints.NONE, withTrigger)
        // Set after construction, so the copy below has to carry a changed field too.
        withTrigger.contentMaxDelayMillis = 500
        // The copy constructor keeps every compared field, the trigger and the delay included.
        assertEquals(withTrigger, Constraints(withTrigger))
        assertEquals(withTrigger.hashCode(), Constraints(withTrigger).hashCode())
    }
}
