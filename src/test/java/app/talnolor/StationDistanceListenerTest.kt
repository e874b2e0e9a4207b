/*
 * Checks that StationDistanceListener hands start locations to its setter with code 200 and near
 * locations with code 100, in call order.
 */
package app.talnolor

import de.talnolor.data.Location
import org.junit.Assert.assertEquals
import org.junit.Test

class StationDistanceListenerTest {
    @Test
    fun startStationsGetTheFarDistanceAndNearOnesTheNearDistance() {
        // Records each name and code in the order the setter receives them.
        val picked = ArrayList<Pair<String?, Int>>()
        val listener = StationDistanceListener(object : StationSetter {
            override fun setLocation(station: Location?, code: Int) {
                picked.add(station?.name to code)
            }
        })
        listener.onStartLocation(Location("Hauptbahnhof", 0, 0))
        listener.onNearLocation(Location("Marktplatz", 0, 0))
        assertEquals(listOf("Hauptbahnhof" to 200, "Marktplatz" to 100), picked)
    }
}
