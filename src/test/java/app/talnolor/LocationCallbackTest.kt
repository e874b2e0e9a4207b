/*
 * Checks how LocationCallback passes a picked station on, depending on the kind number it is built
 * with. Kind 0 gives the station to a LocationInputScreen. The other kind tested, 1, makes it the
 * origin of the fragment's connection request and ignores a later null.
 */
package app.talnolor

import androidx.fragment.app.FragmentActivity
import de.talnolor.data.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationCallbackTest {
    @Test
    fun kindZeroHandsTheStationToTheInputScreen() {
        val screen = LocationInputScreen()
        val station = Location("Marktplatz", 10052000, 50033000)

        // The second argument of setLocation is not looked at by either test's assertions.
        LocationCallback(screen, 0).setLocation(station, 200)

        assertSame(station, screen.location)
    }

    @Test
    fun otherKindsMakeTheStationTheRequestStartAndIgnoreNull() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LocationFragment()
        // The fragment is attached with commitNow before its view model is read, so the request
        // parameters come from a live fragment.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val params = fragment.getViewModel().getConReqParams()

        LocationCallback(fragment, 1).setLocation(Location("Rathaus", 10048000, 50035000), 100)
        // The null call comes after the station, so the origin staying Rathaus shows that null
        // does not clear it.
        LocationCallback(fragment, 1).setLocation(null, 100)

        assertEquals("Rathaus", params.current().origin?.name)
    }
}
