/*
 * Drives DispatchObserver inside a Robolectric MainActivity, one test for each mode the class
 * comment lists, and asserts the view or model state it leaves behind. The divider case fixes each
 * option's visibility through Shown. The summary case reuses one ComplexButton while a preference
 * and the group's hide flag change between calls. The layer case sets the map view model's
 * LiveData and reads the switch in the screen's RecyclerView.
 */
package app.talnolor

import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.map.R
import de.talnolor.data.request.options.ui.OptionUiDefinition
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.ui.view.ComplexButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** DispatchObserver: option dividers (1), a sub-screen group's summary (2), the map's layer switches (0). */
@RunWith(RobolectricTestRunner::class)
class DispatchObserverTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Ignores the options state it is asked about, so each divider's outcome depends only on the
     * flag given here.
     */
    private class Shown(private val visible: Boolean) : OptionUiDefinition(Type.OPTION, "x") {
        override fun isVisible(state: OptionsState) = visible
    }

    @Test
    fun dividerShowsOnlyBeforeAVisibleOptionAfterAnother() {
        val dividers = List(4) { View(activity) }
        // Visibility is false, true, false, true. Dividers 0 and 2 belong to hidden options, and
        // divider 1 precedes the first visible option with none shown before it. Only divider 3
        // follows one visible option and precedes another, so it alone is VISIBLE.
        DispatchObserver(null, listOf(Shown(false), Shown(true), Shown(false), Shown(true)), dividers, 1).onChanged(ConnectionRequest())
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), dividers.map { it.visibility })
    }

    @Test
    fun groupSummaryDescribesSetOptionsUnlessHidden() {
        val viewModel = ConnectionRequestViewModel()
        val builder = object : OptionUiBuilder<ConnectionRequest>(activity, activity, OptionUiGroup("root", emptyList()), viewModel) {}
        val children = listOf(OptionUiElement("bike", OptionUiElement.UiElement.CHECKBOX), OptionUiElement("barrierFree", OptionUiElement.UiElement.CHECKBOX))
        val button = ComplexButton(activity, null)
        // Only bike is set, so the first two summaries name one option; barrierFree stays unset
        // until later.
        val state = viewModel.state.value!!.apply { optionValues["bike"] = true }

        DispatchObserver(OptionUiGroup("g", children), builder, button, 2).onChanged(state)
        // In the default mode the summary is the option's label followed by its value.
        assertEquals("Take a bike: true", button.summaryText.toString())

        // commit writes synchronously, so the NAMES mode is stored before the next observer runs,
        // and the value is dropped from the summary.
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("OPTION_DESCRIPTION_MODE", "NAMES").commit()
        DispatchObserver(OptionUiGroup("g", children), builder, button, 2).onChanged(state)
        assertEquals("Take a bike", button.summaryText.toString())

        state.optionValues["barrierFree"] = true
        // barrierFree is now set too, yet the summary still names only the bike option: with
        // isHideOptionDescription set, the newly set option does not appear.
        DispatchObserver(OptionUiGroup("g", children, isHideOptionDescription = true), builder, button, 2).onChanged(state)
        assertEquals("Take a bike", button.summaryText.toString())
    }

    @Test
    fun layerSwitchesFollowWhatTheMapOffersAndSetTheLayers() {
        val screen = MapLayerSettingsScreen()
        activity.screenNavigation.push(screen)
        val group = screen.requireView().findViewById<View>(R.id.group_map_layer_settings)
        assertEquals(View.GONE, group.visibility)

        val model = screen.mapViewModel()
        model.liveMapAvailable.value = true
        model.layerSettings.value = LayerFlags(false, true) to null
        // Runs whatever work the LiveData changes posted to the main looper before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.requireView().findViewById<RecyclerView>(R.id.list_map_layer_settings)
        // A RecyclerView creates no child views until it is measured and laid out.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val switch = list.getChildAt(0) as SwitchCompat
        assertEquals(View.VISIBLE, group.visibility)
        // The switch is checked because the second flag of LayerFlags(false, true) is true.
        assertEquals(listOf("Live map", "true"), listOf(switch.text.toString(), switch.isChecked.toString()))

        switch.performClick()
        // The click flips only that second flag, from true to false, and writes the new pair back
        // to the model.
        assertEquals(LayerFlags(false, false), model.layerSettings.value!!.first)
    }

}
