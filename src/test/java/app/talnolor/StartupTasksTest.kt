/*
 * Starts MainActivity with a mobility stub holding a paid day ticket and with the news stub. It
 * then waits until start-up has synced that entitlement and shown the newest news item in a
 * dialog. A second start after the dialog is dismissed must show no dialog, so each item is shown
 * once.
 */
package app.talnolor

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.mobility.MobilityStubServer

/** The start-up task runner of MainActivity: entitlement sync and news sync with its auto-displayed newest item. */
@RunWith(RobolectricTestRunner::class)
class StartupTasksTest {
    @get:Rule
    val rss = RssStubRule()
    /**
     * Not a rule: it is started inside the test and stopped in tearDown.
     */
    private val mobility = MobilityStubServer()

    @After
    fun tearDown() = mobility.stop()

    @Test
    fun startSyncsEntitlementsAndShowsNewestNewsOnce() {
        mobility.start()
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(MobilityService.ENTITLEMENT_URL_KEY, mobility.baseUrl).putString("CUSTOMER_ID", "c1").commit()
        // Valid for one hour past the stub's own clock, so it counts as a current entitlement.
        mobility.pay("c1", "DAY_TICKET", mobility.now + 3_600_000L)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both start-up tasks finish later, so the looper runs until both results are visible.
        rss.awaitMain { EntitlementSynchronizer(activity).entitlements.isNotEmpty() && ShadowDialog.getLatestDialog() != null }

        assertEquals(listOf("DAY_TICKET"), EntitlementSynchronizer(activity).entitlements.map { it.product })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Tram line 4 runs again", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        dialog.dismiss()
        // Forgets the first dialog, so it is not taken for a later one.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 2000
        // No condition to wait for; the looper is spun for 2 s so a second dialog would have time
        // to appear.
        rss.awaitMain { System.currentTimeMillis() > end }
        // The item already shown is not shown again.
        assertEquals(null, ShadowDialog.getLatestDialog())
        again.finish()
    }
}
