/*
 * Checks the rules for map markers: which icons a StyledMarkerAppearance takes from a location's
 * product classes, its own icon or a cluster. It also checks when GroupIconRenderer draws a group
 * icon and how wide that icon grows. Finally, it checks the routes and centre that TaxiMapDataTask
 * puts into a map model for a whole taxi ride or a single leg. The task is run with its screen
 * attached to an activity.
 */
package app.talnolor

import de.talnolor.data.Location
import de.talnolor.data.LocationIcon
import de.talnolor.data.Product
import de.talnolor.data.Stop
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapMarkerRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A style of type PROD, so icons come from product classes.
     */
    private val prod = MarkerStyle(type = MarkerStyleType.PROD)

    /**
     * Each given int becomes one Product; no arguments means a place without products.
     */
    private fun place(vararg classes: Int) = Location("P", 10_050_000, 50_030_000).apply { products = classes.map { Product(it) } }

    @Test
    fun appearanceTakesOneIconPerProductClassElseTheOwnIcon() {
        // Classes 8, 4, 8 contain two distinct classes, so there are two drawables. A normal
        // location has a cluster size of 0.
        val group = StyledMarkerAppearance.fromLocationParams(context, LocationParams(place(8, 4, 8), LocationParamsType.NORMAL), prod)
        assertEquals(2, group.drawables.size)
        assertEquals(0, group.clusterSize)

        // With no products, the location's own icon is used. Its colour becomes the single
        // drawable's foreground, and there is no primary background.
        val own = StyledMarkerAppearance.fromLocationParams(context,
            LocationParams(place().apply { icon = LocationIcon(0, 0xFF00FF00.toInt()) }, LocationParamsType.NORMAL), prod)
        assertNull(own.primaryBackgroundColor)
        assertEquals(0xFF00FF00.toInt(), own.drawables.single().foregroundColor)

        // A cluster draws no product icons; its size is the number of clustered locations, here 2.
        val cluster = StyledMarkerAppearance.fromLocationParams(context,
            LocationParams(place(1), LocationParamsType.CLUSTER, clusteredLocations = listOf(place(1), place(4))), prod)
        assertTrue(cluster.drawables.isEmpty())
        assertEquals(2, cluster.clusterSize)
    }

    @Test
    fun groupMarkersNeedSeveralIconsAndANormalSize() = runBlocking {
        fun appearance(size: MarkerSize, vararg classes: Int) =
            StyledMarkerAppearance.fromLocationParams(context, LocationParams(place(*classes), LocationParamsType.NORMAL), prod.copy(markerSize = size))
        // A single icon gives no group icon, and neither does a small marker even with two icons.
        // Only normal size with at least two icons renders.
        assertNull(GroupIconRenderer(appearance(MarkerSize.NORMAL, 1), context, false).render())
        assertNull(GroupIconRenderer(appearance(MarkerSize.SMALL, 1, 2), context, false).render())
        val two = GroupIconRenderer(appearance(MarkerSize.NORMAL, 1, 2), context, false).render()!!
        val six = GroupIconRenderer(appearance(MarkerSize.NORMAL, 1, 2, 4, 8, 16, 32), context, true).render()!!
        // At most four icons, then the dots.
        assertTrue(six.bitmap.width > two.bitmap.width && six.bitmap.width < 3 * two.bitmap.width)
        // The icon is anchored at its horizontal middle.
        assertEquals(0.5f, six.anchor.x)
    }

    @Test
    fun taxiTaskDrawsTheWholeRideOrOneLeg() = runBlocking {
        val screen = TaxiMapScreen()
        val model = screen.model
        // Stop arguments are location, arrival and departure in minutes, with -1 where the stop
        // has none. A departs at 600, B arrives at 610 and leaves at 612, and C arrives at 620.
        val a = Stop(Location("A", 10_000_000, 50_000_000), -1, 600)
        val b = Stop(Location("B", 10_010_000, 50_010_000), 610, 612)
        val c = Stop(Location("C", 10_020_000, 50_020_000), 620, -1)
        val legB = Section(b, c)
        val ride = Connection(listOf(Section(a, b), legB))
        // With only the second leg as target, the route runs from B to C and the map centres on B.
        TaxiMapDataTask(screen, ride, legB, model).runWith(screen)
        assertEquals(listOf(b, c).map { it.location.y }, model.routes.value!!.single().coordinates.map { it.latitudeE6 })
        assertEquals(b.location.y, model.center.value!!.latitudeE6)
        // With the whole ride as target, the second route runs from A to B and the centre moves to
        // A, the ride's first stop.
        TaxiMapDataTask(screen, ride, ride, model).runWith(screen)
        assertEquals(listOf(a, b).map { it.location.y }, model.routes.value!![1].coordinates.map { it.latitudeE6 })
        assertEquals(a.location.y, model.center.value!!.latitudeE6)
    }

    /** Runs the task with [screen] attached to an activity. */
    private suspend fun TaxiMapDataTask.runWith(screen: LocationFragment) {
        // runWith is called twice with the same screen, so it is attached only the first time.
        if (!screen.isAdded) {
            org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(screen, "s").commitNow()
        }
        run()
    }
}

/** A screen with a map model, as a booking screen has. */
class TaxiMapScreen : LocationFragment() {
    /**
     * The model is created once per screen, and mapModel returns that same instance, so the test
     * can read what the task wrote.
     */
    val model = MapViewModel(RuntimeEnvironment.getApplication())
    override val mapModel get() = model
}
