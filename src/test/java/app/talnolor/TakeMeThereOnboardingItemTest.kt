/*
 * Follows the take-me-there onboarding from its first page. With the onboarding flag on, start-up
 * shows the home page, and Next while the home has no location opens the location search. A result
 * picked there from the HCI stub becomes the home's location. A second Next stores the home item
 * and moves on to the favourite page.
 */
package app.talnolor

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.spf.R
import de.talnolor.ui.view.ErasableEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TakeMeThereOnboardingItemTest {
    @get:Rule
    val hci = HciStubRule()

    @Test
    fun homePageAsksForTheHomeLocationThenSavesItAndShowsTheFavouritePage() {
        // Turns the onboarding flag on, so start-up opens the onboarding screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("TAKEMETHERE_ONBOARDING", "true").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the pending navigation, so the onboarding screen is the main screen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) is TakeMeThereOnboardingScreen)
        assertEquals("This is your Home.", activity.findViewById<TextView>(R.id.text_takemethere_name).text.toString())

        // Incomplete: Next opens the location search; the picked place becomes the home's location.
        activity.findViewById<View>(R.id.button_takemethere_onboarding_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The search results come from the HCI stub that the rule points the app at.
        activity.findViewById<EditText>(R.id.input_location_name).setText("rathaus")
        val list = activity.findViewById<RecyclerView>(R.id.list_location_results)
        fun row(): View? {
            // Lays the list out so its rows exist as children that can be searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.text_location_name)?.text?.toString() == "Rathaus" }
        }
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s and idles the looper between checks, since the results arrive
        // asynchronously.
        while (row() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The !! fails the test if Rathaus never appeared.
        row()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Rathaus", activity.findViewById<TextView>(R.id.button_takemethere_location).text.toString())

        // The second Next, now with a location set, saves the home item.
        activity.findViewById<View>(R.id.button_takemethere_onboarding_next).performClick()
        // Item 0 is the home entry.
        val home = TakeMeThereStore.getInstance().getItem(0)
        assertEquals("Home" to "Rathaus", home.name to home.location?.name)
        // The favourite page's name input shows its hint, so the next page is up.
        assertEquals("Name of the place", activity.findViewById<ErasableEditText>(R.id.input_takemethere_name).editText.hint.toString())
    }
}
