/*
 * Tests PushRepeatFragment on a ConnectionPushAbo held by a PushViewModel in the scope "push",
 * with the fragment given that scope name in its arguments. Toggling the day checkboxes must leave
 * the abo unchanged until accept. Accept then writes the chosen days and returns to the previous
 * screen. Without a scope argument the fragment must throw IllegalArgumentException.
 */
package app.talnolor

import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.DayOfWeek.MONDAY
import java.time.DayOfWeek.TUESDAY

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class PushRepeatFragmentTest {
    @Test
    fun repeatDaysToggleAndAcceptGoesToTheAbo() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = activity.scopedViewModelProvider(activity, "push")[PushViewModel::class.java]
        // The abo repeats on Monday only. An end date is set because the header text includes
        // "until".
        val abo = ConnectionPushAbo("a1", null, setOf(MONDAY)).apply { timetableEndDate = DateTime() }
        viewModel.setAbo(abo)
        activity.screenNavigation.push(PushRepeatFragment().apply { arguments = bundleOf("ScopedViewModels.scopeName" to "push") })
        shadowOf(activity.mainLooper).idle()

        assertTrue(activity.findViewById<TextView>(R.id.checkboxes_header_text).text.startsWith("Repeats on Mon until "))
        val days = activity.findViewById<LinearLayout>(R.id.checkboxes_container)
        val boxes = (0 until days.childCount).map { days.getChildAt(it) as CheckBox }
        // Seven boxes, Monday first, with only Monday checked to match the abo.
        assertEquals(listOf(true, false, false, false, false, false, false), boxes.map { it.isChecked })

        // Checks Tuesday, then unchecks Monday.
        boxes[1].performClick()
        boxes[0].performClick()
        // The abo keeps Monday until accept is pressed.
        assertEquals(setOf(MONDAY), abo.repeatDays)
        activity.findViewById<Button>(R.id.accept_button).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(setOf(TUESDAY), abo.repeatDays)
        // After accept only Tuesday is kept, and the fragment has been popped, leaving one screen
        // on the back stack.
        assertEquals(1, activity.screenNavigation.getBackStackSize())
    }

    @Test(expected = IllegalArgumentException::class)
    fun aScopeIsRequired() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.screenNavigation.push(PushRepeatFragment())
        shadowOf(activity.mainLooper).idle()
    }
}
