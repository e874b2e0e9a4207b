/*
 * Drives the planner's options screen inside a full MainActivity and reads its effect through a
 * fresh request built from the planner's request model. Each check runs a search through
 * RequestActions, whose searches value holds the request that the current screen state produced.
 * The tests flip a checkbox or pick a profile, then compare the bike option before and after.
 */
package app.talnolor

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import de.talnolor.spf.R
import de.talnolor.ui.view.ComplexButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The planner's options screen changes the next search; a profile picked from its list becomes active. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class RequestOptionsScreenTest {
    /**
     * Built per test instance, so each test starts with its own visible activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    private fun screen() = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)

    private fun openOptions(): RequestOptionsScreen {
        activity.screenNavigation.navigate(RequestOptionsScreen(), null, 0)
        // Navigation may settle after the call returns, so the looper is run until the options
        // screen is the main screen.
        return await { screen() as? RequestOptionsScreen }
    }

    /**
     * Depth-first list of every view below this group, parents before their children, so the
     * option checkbox is found by its text wherever it sits.
     */
    private fun ViewGroup.descendants(): List<android.view.View> =
        (0 until childCount).map(::getChildAt).flatMap { listOf(it) + ((it as? ViewGroup)?.descendants() ?: emptyList()) }

    /**
     * Builds a new RequestActions on every call, so the result reflects the model's state at that
     * moment and not an earlier search.
     */
    private fun nextSearch(): ConnectionRequest {
        val actions = RequestActions(activity, RequestOptionsScreen.plannerRequestModel(activity))
        actions.search(RequestTrigger.Kind.ANY)
        // Read right after search without idling the looper; the !! fails the test if nothing was
        // published.
        return actions.searches.value!!
    }

    @Test
    fun aChangedOptionChangesTheNextSearch() {
        openOptions()
        assertEquals(false, nextSearch().getOptionValue("bike"))
        val options = activity.findViewById<ViewGroup>(R.id.options_container)
        // Matched by its English label, which the en qualifier on the class pins down.
        options.descendants().filterIsInstance<CheckBox>().first { it.text == "Take a bike" }.performClick()
        assertEquals(true, nextSearch().getOptionValue("bike"))
    }

    @Test
    fun aPickedProfileBecomesActive() {
        val profile = RequestProfile("p1", "By bike", mapOf("bike" to true))
        // Registered before the options screen opens, so the profile list can offer it as its row
        // 0.
        TalnolorUtils.getProfileConfig().addProfile(profile)
        val options = openOptions()
        activity.findViewById<ComplexButton>(R.id.button_options_profile).performClick()
        // Waits until the list fragment is the main screen and its adapter has rows, since rows
        // may arrive after the screen appears.
        val list = await { (screen() as? ProfileListFragment)?.view?.findViewById<ListView>(R.id.list_profiles)?.takeIf { it.adapter.count > 0 } }
        list.adapter.getView(0, null, list).performClick()

        // The pick reaches the options screen later, so wait until it reports an active profile.
        await { options.activeProfile }
        assertSame(profile, options.activeProfile)
        assertEquals("By bike", options.profileButton!!.summaryText.toString())
        assertEquals(true, nextSearch().getOptionValue("bike"))

        // Clearing the picked profile must remove its option values from the next search.
        options.pickedProfile.value = null
        assertEquals(false, nextSearch().getOptionValue("bike"))
    }
}
