/*
 * Tests ProfileListFragment inside MainActivity against the shared profile config. The first test
 * adds two profiles and opens the list with a request key. It deletes one profile through the
 * long-press dialog and undoes the delete, then taps a row and expects that profile's id back
 * through FragmentResultManager and the screen popped. The second test checks that detaching the
 * screen removes its observer from the config's error value.
 */
package app.talnolor

import android.content.DialogInterface
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.spf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileListFragmentTest {
    @After
    fun reset() {
        // Clears the shared profileConfig so that profiles added in one test do not carry into the
        // next.
        profileConfig = null
    }

    @Test
    fun listsLocalProfilesDeletesOneAndReportsTheTappedOne() {
        val config = getProfileConfig()
        config.addProfile(RequestProfile("1", "Commute"))
        config.addProfile(RequestProfile("2", "Weekend"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var picked: String? = null
        FragmentResultManager.setResultListener("pick", activity) { _, result -> picked = result.getString("de.talnolor.fragmentresults.profiles.ID") }
        // The request key "pick" passed in the arguments must match the key of the result listener
        // registered above.
        activity.screenNavigation.push(ProfileListFragment().apply { arguments = bundleOf("de.talnolor.fragmentarguments.profiles.REQ_CODE" to "pick") })
        shadowOf(activity.mainLooper).idle()

        val list = activity.findViewById<ListView>(R.id.list_profiles)
        // Rows are built straight from the adapter's getView, each taking the TextView that is the
        // first child of the row.
        fun rows() = (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as android.view.ViewGroup).getChildAt(0) as TextView }.map { it.text.toString() }
        assertEquals(listOf("Commute", "Weekend"), rows())

        // Long-pressing row 0 ("Commute") opens a confirmation dialog, and its positive button
        // deletes the profile.
        list.adapter.getView(0, null, list).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(listOf("Weekend"), rows())

        config.undoDelete()
        // The restored profile comes back at the end of the list, not at its old position.
        assertEquals(listOf("Weekend", "Commute"), rows())

        // Row 0 is now "Weekend", so the reported id must be "2", and the list screen must leave a
        // back stack of one.
        list.adapter.getView(0, null, list).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals("2", picked)
        assertEquals(1, activity.screenNavigation.getBackStackSize())
    }

    @Test
    fun theErrorObserverGoesWithTheView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = ProfileListFragment()
        activity.screenNavigation.push(screen)
        shadowOf(activity.mainLooper).idle()
        // Detaching destroys the fragment's view, so an observer tied to the view's lifecycle must
        // be gone afterwards.
        activity.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        assertFalse(getProfileConfig().error.hasObservers())
    }
}
