/*
 * Tests MapViewModel: adding items to the map (a station, a connection, something without points),
 * the flows built from the selected entries, replacing a map data entry, the camera-mode cases,
 * and the panel flags fed from the view model's visibility values.
 */
package de.talnolor.map.viewmodel

import androidx.lifecycle.MediatorLiveData
import app.talnolor.CameraMode
import app.talnolor.Connection
import app.talnolor.ItemOptions
import app.talnolor.MapDataEntry
import app.talnolor.MapDataUpdateCoroutine
import app.talnolor.Section
import app.talnolor.SelectionState
import de.talnolor.data.Location
import de.talnolor.data.Stop
import de.talnolor.maps.data.MapData
import de.talnolor.maps.events.CameraEvent
import de.talnolor.utils.livedata.Event
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapViewModelTest {
    private val model = MapViewModel(RuntimeEnvironment.getApplication())
    private fun place(name: String, lon: Int, lat: Int) = Location(name, lon, lat)
    /**
     * One section from A to B, leaving at 600 and arriving at 615; its two stops give two map
     * points.
     */
    private val connection = Connection(listOf(Section(Stop(place("A", 10_000_000, 50_000_000), -1, 600), Stop(place("B", 10_010_000, 50_020_000), 615, -1))))

    @Test
    fun addedItemsReachTheSelectionState() = runBlocking {
        val station = place("Marktplatz", 10_050_000, 50_030_000)
        // addToMapAsync returns a deferred MapData; a station gives one point at the station's own
        // latitude.
        assertEquals(50_030_000, model.addToMapAsync(station).await()!!.points.single().latitudeE6)
        assertEquals(2, model.addToMapAsync(connection).await()!!.points.size)
        // Once both results have been awaited, no request is left pending.
        assertTrue(model.pendingRequests.isEmpty())

        // first() takes the current selection: the connection is the last item added, and no
        // journey is selected.
        val state: SelectionState = SelectionStateFlow(model.selectedEntries).first()
        assertSame(connection, state.connection)
        assertEquals(2, state.connectionData!!.get()!!.points.size)
        assertNull(state.journey)
        // LastAddedConnectionFlow gives the entry whose request holds that same connection
        // instance.
        assertSame(connection, LastAddedConnectionFlow(model.selectedEntries).first()!!.request.item)
        // Two entries: the station and the connection.
        assertEquals(2, model.selectedEntries.value.size)
    }

    @Test
    fun itemWithoutPointsLeavesNoPendingRequest() = runBlocking {
        // An item with nothing to draw gives null and adds no selected entry.
        assertNull(model.addToMapAsync("nothing to draw", ItemOptions()).await())
        assertTrue(model.pendingRequests.isEmpty())
        assertTrue(model.selectedEntries.value.isEmpty())
    }

    @Test
    fun mapDataUpdateReplacesTheEntry() = runBlocking {
        val entry = MapDataEntry("route", MapData(listOf(place("A", 1, 2).geoPoint)))
        model.mapDataFlow.value = setOf(entry)
        // The lambda maps the entry's data to new data, which takes the entry's place in
        // mapDataFlow: one point becomes two, and the set still holds a single entry.
        MapDataUpdateCoroutine(model, entry) { MapData(it.points + place("B", 3, 4).geoPoint) }
        assertEquals(2, model.mapDataFlow.value.single().mapData.points.size)
    }

    @Test
    fun cameraModeRules() {
        val user = Event(CameraEvent(12f, userInteraction = true))
        val programmatic = Event(CameraEvent(12f, userInteraction = false))
        // The arguments are a camera event, data and a flag. A user event with no data gives NONE.
        assertEquals(CameraMode.NONE, CameraModeResolver(user, null, false))
        // A programmatic event with data gives FREE when the flag is true, and FOLLOW when the
        // flag is null (below).
        assertEquals(CameraMode.FREE, CameraModeResolver(programmatic, "data", true))
        // A user event with data gives FREE when the flag is false.
        assertEquals(CameraMode.FREE, CameraModeResolver(user, "data", false))
        assertEquals(CameraMode.FOLLOW, CameraModeResolver(programmatic, "data", null))
        // No event with data gives FOLLOW when the flag is false.
        assertEquals(CameraMode.FOLLOW, CameraModeResolver(null, "data", false))
    }

    @Test
    fun panelFlagsFollowVisibilityAndConfiguration() {
        val search = MediatorLiveData<Boolean>()
        val settings = MediatorLiveData<Boolean>()
        model.locationSearchVisible.value = true
        model.settingsScreenVisible.value = true
        // Each call writes the flag into its MediatorLiveData. With both visibility values true,
        // both flags are true.
        UpdateSettingsScreenFlag(settings, model)()
        UpdateLocationSearchFlag(search, model)()
        assertEquals(true, settings.value)
        assertEquals(true, search.value)
        // Turning off the location search also turns the settings flag off, so that flag depends
        // on both values.
        model.locationSearchVisible.value = false
        UpdateSettingsScreenFlag(settings, model)()
        assertEquals(false, settings.value)
    }
}
