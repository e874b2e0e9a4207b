package app.talnolor

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import de.talnolor.data.GeoPoint
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.screen.MarkerOverlay
import de.talnolor.map.screen.RouteShape
import de.talnolor.maps.data.MapData
import de.talnolor.spf.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.hci.HciStubServer
import stubs.mobility.MobilityStubServer
import stubs.push.PushStubServer
import stubs.rss.RssStubServer
import java.io.File

/**
 * The app's start under Robolectric (the README's start command): starts the HCI and news stub servers
 * and points the app at them, launches MainActivity and does what the options ask, the way a user would:
 * -Dstart.position=lat,lon gives the device that position (and the permission to read it),
 * -Dstart.open=<drawer entry> opens that entry, -Dstart.search=<text> types the text into the home
 * screen's location search, -Dstart.scan=<picture file> scans the picture with the location search's
 * camera button (the camera stand-in sees it), -Dstart.pick=<name> picks that row, -Dstart.widget=<start>,<target>
 * places a connection widget, picks both in its configuration and prints its rows, -Dstart.tap=<text>,<text>
 * taps the drawer entries, views, map markers or menu entries showing those texts in turn (failing on one that is hidden or
 * disabled). Then it writes a screenshot to
 * target/start.png and prints the texts on screen and the drawer's entries. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val stub = HciStubServer()
        stub.start()
        val app = RuntimeEnvironment.getApplication()
        val rss = RssStubServer()
        rss.start()
        app.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString("HCI_URL", stub.hciUrl)
            .putString("MAP_AREA_URL", stub.mapAreaTemplate).putString("EVENTS_URL", stub.eventsTemplate)
            .putString("RSS_CHANNEL_LIST_URL", rss.channelListUrl).putString("HOME_MODULE_RSS_CHANNEL_ID", "news").commit()
        val mobility = MobilityStubServer()
        mobility.start()
        app.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(MobilityService.TAXI_URL_KEY, mobility.baseUrl).putString(MobilityService.EMOBIL_URL_KEY, mobility.baseUrl)
            .putString(MobilityService.ENTITLEMENT_URL_KEY, mobility.baseUrl).putString("CUSTOMER_ID", "c1").commit()
        val push = PushStubServer()
        app.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString("PUSH_SERVER_URL", push.start()).commit()
        System.getProperty("start.position")?.split(',')?.let { (lat, lon) ->
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val manager = shadowOf(app.getSystemService(LocationManager::class.java))
            manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat.toDouble()
                longitude = lon.toDouble()
                accuracy = 500f
                time = System.currentTimeMillis()
            })
        }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = System.getProperty("start.widget")?.split(',')
        val widgetId = widget?.let { widgets.createWidget(ConnectionWidgetProvider::class.java, de.talnolor.android.R.layout.haf_widget_connection) }
        val configure = widgetId?.let { Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, MainActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, configure).setup().visible().get()
        settle()
        val drawer = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        System.getProperty("start.open")?.let { title ->
            (0 until drawer.size()).map { drawer.getItem(it) }.first { it.title == title }.let {
                drawer.performIdentifierAction(it.itemId, 0)
            }
            settle()
        }
        System.getProperty("start.search")?.let { text ->
            activity.findViewById<View>(R.id.input_home_target).performClick()
            settle()
            activity.findViewById<EditText>(R.id.input_location_name).setText(text)
            settle()
        }
        System.getProperty("start.scan")?.let { path ->
            if (activity.findViewById<View>(R.id.button_location_camera) == null) {
                activity.findViewById<View>(R.id.input_home_target).performClick()
                settle()
            }
            activity.findViewById<View>(R.id.button_location_camera).performClick()
            settle()
            DeviceCamera.show(File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
            settle()
        }
        System.getProperty("start.pick")?.let { name ->
            val list = activity.findViewById<ViewGroup>(R.id.list_location_results) ?: activity.findViewById(R.id.result_list)
            (0 until list.childCount).map { list.getChildAt(it) }.first { row -> name in texts(row) }.performClick()
            settle()
        }
        System.getProperty("start.tap")?.split(',')?.forEach { name ->
            // What an answer of a stub brings may take a while to show; a user can't tap a disabled view.
            var disabled = false
            val tap = (0 until 10).firstNotNullOfOrNull<Int, () -> Boolean> {
                // A dialog's views first, then the activity's.
                val roots = listOfNotNull(shownDialog()?.window?.decorView, activity.window.decorView).onEach { layOut(it) }
                val options = shadowOf(activity).optionsMenu as androidx.appcompat.view.menu.MenuBuilder
                item(drawer, name)?.let { entry -> { drawer.performIdentifierAction(entry.itemId, 0) } }
                    ?: roots.firstNotNullOfOrNull { tappable(it, name) }?.takeIf { view -> view.isEnabled.also { disabled = !it } }?.let { view -> { tap(view) } }
                    ?: mapMarker(activity, name)?.let { (screen, point) -> { tapMap(screen, point) } }
                    ?: item(options, name)?.let { entry -> { options.performItemAction(entry, 0) } }
                    ?: null.also { settle() }
            }
            requireNotNull(tap) { if (disabled) "$name is disabled" else "nothing shows $name" }()
            settle()
        }
        widget?.forEach { name ->
            activity.findViewById<EditText>(R.id.input_location_name).setText(name)
            settle()
            val list = activity.findViewById<ViewGroup>(R.id.list_location_results)
            (0 until list.childCount).map { list.getChildAt(it) }.first { row -> name in texts(row) }.performClick()
            settle()
        }
        widgetId?.let { id ->
            println("Widget:")
            val view = widgets.getViewFor(id)
            println("  " + texts(view.findViewById(de.talnolor.android.R.id.widget_top_location)).joinToString())
            val rows = view.findViewById<ViewGroup>(de.talnolor.android.R.id.widget_member_layout)
            for (i in 0 until rows.childCount) println("  " + texts(rows.getChildAt(i)).filter { it.isNotBlank() }.joinToString(" "))
        }
        val decor = activity.window.decorView
        layOut(decor)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        println("Visible texts:")
        printTexts(decor)
        shownMap(activity)?.let { map ->
            // The map stand-in draws nothing: what it was given.
            markers(map)?.let { markers -> println("Map markers: " + markers.joinToString { it.location.name.orEmpty() }) }
            map.geometryLayers.flatMap { it.shapes }.forEach { shape ->
                ((shape as? RouteShape)?.route?.coordinates ?: (shape as? MapData)?.points)?.let { println("Map route of ${it.size} points") }
            }
        }
        shownDialog()?.window?.decorView?.let { dialog ->
            layOut(dialog)
            println("Dialog:")
            printTexts(dialog)
        }
        shadowOf(activity).peekNextStartedActivity()?.let { println("Started: $it ${it.extras?.keySet()?.toList()}") }
        println("Drawer entries:")
        for (i in 0 until drawer.size()) println("  ${drawer.getItem(i).title}")
        stub.stop()
        rss.stop()
        mobility.stop()
        push.stop()
    }

    /** Runs the main looper until the app has been idle for a while (answers of the stub included). */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays [decor] out on a 1080×1920 screen, so that lists show their rows. */
    private fun layOut(decor: View) {
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 1080, 1920)
    }

    private fun shownMap(activity: MainActivity): MapScreen? {
        fun find(fragments: List<androidx.fragment.app.Fragment>): MapScreen? =
            fragments.filter { it.isVisible }.firstNotNullOfOrNull { it as? MapScreen ?: find(it.childFragmentManager.fragments) }
        return find(activity.supportFragmentManager.fragments)
    }

    /** The markers of [map], or null where it shows the map of its parent (a connection's). */
    private fun markers(map: MapScreen) = runCatching { map.mapView }.getOrNull()?.overlayManager?.overlays?.filterIsInstance<MarkerOverlay>()

    /** The map screen shown and the place of its marker named [name]. */
    private fun mapMarker(activity: MainActivity, name: String): Pair<MapScreen, GeoPoint>? {
        val screen = shownMap(activity) ?: return null
        val marker = markers(screen)?.firstOrNull { it.location.name == name }
        return marker?.let { screen to it.location.geoPoint }
    }

    /** A single tap on the map at [point]. */
    private fun tapMap(screen: MapScreen, point: GeoPoint): Boolean {
        val (x, y) = screen.mapView.projection.toWorldPixels(point)
        return screen.gestureListener.onSingleTapConfirmed(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (x - screen.mapView.scrollX).toFloat(), (y - screen.mapView.scrollY).toFloat(), 0))
    }

    private fun shownDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun item(menu: android.view.Menu, title: String) = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title == title && it.isVisible && it.isEnabled }

    /** The deepest shown clickable view or list row that shows [name] in one of its texts. */
    private fun tappable(view: View, name: String): View? {
        if (!view.isShown) return null
        if (view is ViewGroup) for (i in 0 until view.childCount) tappable(view.getChildAt(i), name)?.let { return it }
        return view.takeIf { (it.isClickable || it.parent is AdapterView<*>) && (texts(it).any { text -> name in text } || it.contentDescription == name) }
    }

    /** Taps [view]: a list row through its list (a dialog's entries, say). */
    private fun tap(view: View): Boolean =
        (view.parent as? AdapterView<*>)?.let { list -> list.performItemClick(view, list.getPositionForView(view), 0) } ?: view.performClick()

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) (view.text.takeIf { it.isNotBlank() } ?: view.hint)?.let { println("  $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
