package app.talnolor

import android.content.Intent
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.Stop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailConnectionInvokerTest {
    @Test
    fun mailExportSendsTheConnectionText() {
        val day = DateTime()
        val a = Location("Hauptbahnhof", 0, 0)
        val b = Location("Rathaus", 0, 0)
        val c = Location("Zoo", 0, 0)
        val connection = Connection(listOf(
            JourneySection(Journey("1", "Bus 7", 3, "Zoo", day), Stop(a, -1, 8 * 60 + 5), Stop(b, 8 * 60 + 15, -1)),
            WalkSection(Stop(b, -1, 8 * 60 + 15), Stop(c, 8 * 60 + 22, -1)),
        ), day)
        val app = RuntimeEnvironment.getApplication()

        MailConnectionInvoker.invoke(app, connection)

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Hauptbahnhof - Zoo", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("08:05 Hauptbahnhof - Bus 7 - 08:15 Rathaus\n08:15 Rathaus - Walk - 08:22 Zoo"))
    }
}
