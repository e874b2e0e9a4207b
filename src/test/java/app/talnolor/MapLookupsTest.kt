/*
 * Checks that two view lookups, once invoked, return an ImageView and a TextView from their parent
 * views. It also checks that calling ClearSelectedGroups with a scope empties that scope's
 * selectedGroups.
 */
package app.talnolor

import android.widget.ImageView
import android.widget.TextView
import de.talnolor.ui.view.ConnectionTravelInfoView
import de.talnolor.ui.view.TrafficSettingsControl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapLookupsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun lazyViewLookupsAndGroupClearing() {
        // The lookups are objects called like functions, and each call returns the view found.
        assertTrue(TrafficSettingsIconLookup(TrafficSettingsControl(context))() is ImageView)
        assertTrue(EcoTextViewProvider(ConnectionTravelInfoView(context))() is TextView)

        val scope = GroupSelectionScope()
        scope.selectedGroups.add(ConnectionGroup(ConnectionRequest(), emptyList()))
        ClearSelectedGroups(scope)
        assertTrue(scope.selectedGroups.isEmpty())
    }
}
