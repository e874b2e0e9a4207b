/*
 * Builds the option widgets for ConnectionRequestViewModel's current request with an empty
 * anonymous OptionUiBuilder, into a plain LinearLayout. It finds widgets among the children and
 * grandchildren. The tests check that changing a widget updates the request held in the view
 * model's state, and that a radio element with no choices adds nothing. They also check that
 * returning to a default value drops the stored entry, and that RequestOptionLambda picks an
 * enumerable value by index.
 */
package app.talnolor

import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.ui.view.DetailedSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionUiBuilderTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val viewModel = ConnectionRequestViewModel()
    /**
     * Read from the view model's state on every access, so each assertion sees the value held at
     * that moment; !! throws if the state is null.
     */
    private val request get() = viewModel.state.value!!

    private fun build(): LinearLayout {
        val root = OptionUiGroup.forOptions(request.getRequestOptions())
        val builder = object : OptionUiBuilder<ConnectionRequest>(activity, activity, root, viewModel) {}
        return LinearLayout(activity).also { builder.addUiElement(it, root) }
    }

    /**
     * Searches only two levels: the direct children, plus the children of any direct child that is
     * a ViewGroup and not itself of the wanted type.
     */
    private fun <T> LinearLayout.all(type: Class<T>) = (0 until childCount).map { getChildAt(it) }
        .flatMap { if (type.isInstance(it)) listOf(it) else (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
        .filter(type::isInstance).map(type::cast)

    @Test
    fun connectionOptionsShowAndChangingOneUpdatesTheRequest() {
        val layout = build()
        val boxes = layout.all(CheckBox::class.java)
        assertEquals(listOf("Take a bike", "Barrier-free"), boxes.map { it.text.toString() })
        assertEquals(2, layout.all(DetailedSeekBar::class.java).size)

        boxes[0].performClick()
        assertEquals(true, request.getOptionValue("bike"))
        // The second seek bar is set to 10, and the request's minChangeTime must follow it to the
        // same value.
        layout.all(DetailedSeekBar::class.java)[1].seekBar.progress = 10
        assertEquals(10, request.getOptionValue("minChangeTime"))
        assertTrue(boxes[0].isChecked)
    }

    @Test
    fun aRadioWithoutChoicesUnderItsKeyAddsNothing() {
        // "bike" is shown as a checkbox in the full build, so a radio element under that key has
        // no choices and adds no view.
        val root = OptionUiGroup("options", listOf(OptionUiElement("bike", OptionUiElement.UiElement.RADIO)))
        val builder = object : OptionUiBuilder<ConnectionRequest>(activity, activity, root, viewModel) {}
        val layout = LinearLayout(activity).also { builder.addUiElement(it, root) }
        assertEquals(0, layout.childCount)
    }

    @Test
    fun defaultsAreNotKeptAndEnumValuesSetByIndex() {
        // Two clicks return bike to its default, and the request must then hold no entry for the
        // key rather than storing the default.
        build().all(CheckBox::class.java)[0].apply { performClick(); performClick() }
        assertFalse(request.optionValues.containsKey("bike"))

        // Default "fast", choices fast and cheap; index 1 must store "cheap".
        val option = EnumerableRequestOption("mode", "fast", listOf("fast", "cheap"))
        RequestOptionLambda(option, 1).invoke(request)
        assertEquals("cheap", request.optionValues["mode"])
    }
}
