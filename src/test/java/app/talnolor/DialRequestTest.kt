/*
 * Drives the dial-a-ride screen, opened from the navigation drawer, under Robolectric with the HCI
 * stub. pick fills the start or target field through the location search screen, and the search
 * button sends the request. A refused request must leave the screen and its history unchanged. An
 * accepted one must show the result text and add one history entry.
 */
package app.talnolor

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.talnolor.spf.R
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialRequestTest {
    @get:Rule
    val hci = HciStubRule()
    private lateinit var activity: MainActivity

    private fun screen() = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)

    /**
     * Clicks the field, waits for location search, types the name and clicks the result row whose
     * name matches exactly. It then waits until the dial screen is back with the field showing
     * that name.
     */
    private fun pick(inputId: Int, name: String) {
        activity.findViewById<View>(inputId).performClick()
        await { screen() as? LocationSearchFragment }
        activity.findViewById<EditText>(R.id.input_location_name).setText(name)
        await {
            val list = activity.findViewById<RecyclerView>(R.id.list_location_results)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.text_location_name)?.text?.toString() == name }
        }.performClick()
        await { (screen() as? DialRequestScreen)?.takeIf { activity.findViewById<TextView>(inputId).text.toString() == name } }
    }

    @Test
    fun drawerDialRequestSearchesAtHciAndShowsTheRequestSent() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // Finds the drawer item by its title and invokes it through performIdentifierAction.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Dial-a-ride" }.itemId, 0)
        val dial = await { screen() as? DialRequestScreen }
        pick(R.id.input_start, "Marktplatz")
        pick(R.id.input_target, "Marktplatz")
        // The server refuses a ride to the same place: nothing is kept, the screen stays.
        activity.findViewById<View>(R.id.button_search).performClick()
        // Waits until the screen's lifecycle scope has no child jobs left, meaning the search
        // coroutine has finished.
        await { dial.takeIf { it.lifecycleScope.coroutineContext[Job]!!.children.none() } }
        // The screen stays the same object and its history stays empty.
        assertTrue(screen() === dial && dial.getViewModel().history.isEmpty())

        pick(R.id.input_target, "Universität")
        activity.findViewById<View>(R.id.button_search).performClick()
        // The result screen's view is itself a TextView that carries the request sent.
        val text = await { (screen() as? DialResultScreen)?.view as? TextView }.text.toString()
        assertTrue(text, text.startsWith("Ride requested: Marktplatz → Universität"))
        // The history is read from the view model scoped to the activity, and one accepted request
        // leaves exactly one entry there.
        assertEquals(1, ViewModelProvider(activity)[DialRequestViewModel::class.java].history.size)
    }
}
