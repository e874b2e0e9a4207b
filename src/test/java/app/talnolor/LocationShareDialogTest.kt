/*
 * Checks the location share dialog. The dialog starts with the given time rounded up to the next
 * half hour. Its share button sends the name, plus the time while one is set, through a chooser.
 * Its delete button drops the time and then hides itself.
 */
package app.talnolor

import android.content.Intent
import android.view.View
import android.widget.TextView
import de.talnolor.data.Location
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationShareDialogTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun sharedText(): String {
        // The share goes through a chooser, so the send intent and its text sit inside the
        // chooser's EXTRA_INTENT.
        val chooser = shadowOf(activity.application).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun sharesNameWithTimeRoundedUpToHalfHour() {
        // 607 minutes after the epoch is 10:07 UTC. Rounding up gives 10:30, which is 630 minutes.
        val dialog = LocationShareDialog(activity, Location("Marktplatz", 0, 0), DateTime(607 * 60_000L))
        dialog.show()
        assertEquals(630 * 60_000L, dialog.selectedTime!!.fields.millis)
        assertEquals("Marktplatz", dialog.findViewById<TextView>(R.id.location_name)!!.text)
        dialog.findViewById<View>(R.id.button_share)!!.performClick()
        // With a time selected, the shared text starts with the name followed by a comma and
        // space, and the time comes after.
        assert(sharedText().startsWith("Marktplatz, "))

        // A time already on a half hour (630 minutes) is kept as it is.
        val exact = LocationShareDialog(activity, Location("Marktplatz", 0, 0), DateTime(630 * 60_000L))
        assertEquals(630 * 60_000L, exact.selectedTime!!.fields.millis)
    }

    @Test
    fun deleteClearsTimeAndSharesNameOnly() {
        val dialog = LocationShareDialog(activity, Location("Marktplatz", 0, 0), DateTime())
        dialog.show()
        // Delete sets selectedTime to null and hides its own button.
        dialog.findViewById<View>(R.id.button_delete)!!.performClick()
        assertNull(dialog.selectedTime)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.button_delete)!!.visibility)
        dialog.findViewById<View>(R.id.button_share)!!.performClick()
        assertEquals("Marktplatz", sharedText())
    }
}
