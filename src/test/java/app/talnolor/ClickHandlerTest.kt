/*
 * Drives ClickHandler's two uses directly through onClick: the partial-search dialog, which
 * requests a refresh from a ProductLineView, and the layer list of a FilterDialog, which updates
 * its view model. The preference PARTIAL_SEARCH_TIMECHOOSER decides whether the partial search
 * reads the time picker.
 */
package app.talnolor

import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import de.talnolor.spf.R
import de.talnolor.ui.view.ProductLineView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClickHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication().apply { setTheme(androidx.appcompat.R.style.Theme_AppCompat) }
    private val dialog = AlertDialog.Builder(context).create()

    @Test
    fun partialSearchTakesTheDirectionAndTheChosenTimeOnlyWithTheTimeChooser() {
        val line = ProductLineView(context)
        line.searchState.selectedIndex = 2
        val searches = ArrayList<Pair<Boolean, Int>>()
        line.refreshListener = ProductLineView.RefreshController { backward, minutes -> searches += backward to minutes }
        val view = LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_dialog_partialsearch, null)
        view.findViewById<RadioButton>(R.id.radio_ps_earlier).isChecked = true
        view.findViewById<NumberPicker>(R.id.picker_ps_time).apply { maxValue = 3; value = 1 }

        // The first click runs without the time chooser preference, the second with it. The
        // earlier radio gives backward = true both times, while the minutes change from 60 to 30,
        // the second value coming from the picker.
        ClickHandler(line, view, 3).onClick(dialog, AlertDialog.BUTTON_POSITIVE)
        context.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString("PARTIAL_SEARCH_TIMECHOOSER", "true").commit()
        ClickHandler(line, view, 3).onClick(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf(true to 60, true to 30), searches)
    }

    @Test
    fun layerFilterSelectsTheValueAndMovesThePositionOnlyWhenReached() {
        val filter = FilterDialog()
        filter.viewModel.position.value = 1
        val layers = ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf(LayerState("Bus", 3), LayerState("Tram", 5)))
        // Clicking index 0 selects Bus's value 3, and the position stays at 1.
        ClickHandler(filter, layers, 0).onClick(dialog, 0)
        // The selection is set asynchronously, so the test waits for it before asserting.
        await { filter.viewModel.selection.value }
        assertEquals(3 to 1, filter.viewModel.selection.value to filter.viewModel.position.value)
        // Clicking index 1 selects Tram's value 5 and moves the position to 2; the test waits for
        // that move.
        ClickHandler(filter, layers, 0).onClick(dialog, 1)
        await { filter.viewModel.position.value?.takeIf { it == 2 } }
        assertEquals(5, filter.viewModel.selection.value)
    }
}
