/*
 * Drives the location search screen of a full MainActivity, built fresh per test under Robolectric
 * with HciStubRule applied. It covers typed, spoken and scanned input, the current position entry
 * with its permission and GPS handling, and the return to the home field. Results arrive
 * asynchronously, so tests poll with waitUntil, which idles the main looper between checks.
 * rowNames measures and lays out the result list so its rows exist before they are read; pick
 * relies on that before clicking a row.
 */
package app.talnolor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.speech.RecognizerIntent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.talnolor.home.HomeScreen
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocationSearchFragmentTest {
    @get:Rule
    val hci = HciStubRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // A new activity for each test keeps picked locations and open screens from carrying over
        // between tests.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun typedTextListsMatchingStationsAndPickGoesToHomeField() {
        openSearch().setText("markt")
        waitUntil { "Marktplatz" in rowNames() }

        // The exact order of the five matches is asserted, not just their presence.
        assertEquals(listOf("Markthalle", "Marktplatz", "Alter Markt", "Am Markt Süd", "Fischmarkt"), rowNames())
        pick("Marktplatz")

        assertTrue(screen() is HomeScreen)
        assertEquals("Marktplatz", homeField().text.toString())

        // The share button on the home screen opens a LocationShareDialog for the picked location.
        activity.findViewById<View>(R.id.button_share).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LocationShareDialog
        assertEquals("Marktplatz", dialog.location.name)
    }

    @Test
    fun pickedLocationIsOfferedOnReopenAndCancelKeepsHomeField() {
        openSearch().setText("rathaus")
        waitUntil { rowNames() == listOf("Rathaus") }
        pick("Rathaus")

        openSearch()
        waitUntil { "Rathaus" in rowNames() }
        // On reopening, the list offers Current position first and then the location picked
        // earlier.
        assertEquals(listOf("Current position", "Rathaus"), rowNames())

        // Going back from the search screen without picking leaves the earlier pick in the home
        // field.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen() is HomeScreen)
        assertEquals("Rathaus", homeField().text.toString())
    }

    @Test
    fun currentPositionNeedsLocationPermission() {
        openSearch()
        waitUntil { rowNames().isNotEmpty() }
        // Without the location permission, picking Current position stays on the search screen and
        // shows the permission snackbar text, found by scanning every TextView in the window.
        pick("Current position")
        assertTrue(screen() is LocationSearchFragment)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.haf_permission_location_snackbar)))

        // Once the permission is granted, GPS is enabled and a fresh fix is simulated, the same
        // pick succeeds and returns to the home screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.033
            longitude = 10.052
            time = System.currentTimeMillis()
        })
        pick("Current position")
        assertTrue(screen() is HomeScreen)
        assertEquals("Current position", homeField().text.toString())
    }

    @Test
    fun aLastPositionThatComesAfterStopStartsNoUpdates() {
        // The preference is written before the activity is built, so that activity reads it on
        // start.
        app.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString("LOCATION_DIRECTION_SHOW", "true").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.033
            longitude = 10.052
            time = System.currentTimeMillis()
        })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        openSearch()
        // While the search screen is open, exactly one location update listener is registered.
        assertEquals(1, manager.locationUpdateListeners.size)

        // After pause and stop, no listener may remain.
        controller.pause().stop()
        assertTrue(manager.locationUpdateListeners.isEmpty())
        // Restart then stop, followed by idling pending main-looper work, must still leave no
        // listener. A position handled after stop must not start updates again.
        controller.restart()
        controller.stop()
        idle()
        assertTrue(manager.locationUpdateListeners.isEmpty())
    }

    @Test
    fun spokenTextIsSearched() {
        val input = openSearch()
        activity.findViewById<View>(R.id.button_location_voice).performClick()
        // The voice button must start the speech recognition intent for a result.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)

        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Theater"))
        // Feeding back a result with one spoken phrase puts it into the search field, which then
        // triggers a search like typed text.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, spoken)
        assertEquals("Theater", input.text.toString())
        waitUntil { rowNames() == listOf("Theater") }
    }

    @Test
    fun scannedCodeIsPickedAndCodeWithoutLocationKeepsScanning() {
        openSearch()
        activity.findViewById<View>(R.id.button_location_camera).performClick()
        idle()
        assertTrue(screen() is LocationCameraScreen)

        // A code whose station name matches nothing shows the not-found toast and stays on the
        // camera screen.
        DeviceCamera.show(qrPicture("XMODE:S:Nirgendwo"))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.haf_location_camera_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(screen() is LocationCameraScreen)
        idle()

        DeviceCamera.show(qrPicture("XMODE:S:Theater"))
        waitUntil { screen() is HomeScreen }
        assertEquals("Theater", homeField().text.toString())
        // Once the camera screen has been left, a further frame is not taken, so show returns
        // false.
        assertFalse(DeviceCamera.show(qrPicture("XMODE:S:Rathaus")))
    }

    private fun qrPicture(text: String): Bitmap {
        // The 160 by 160 bit matrix is indexed as (x, y).
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160)
        // Pixels run row by row: index i maps to column i % 160 and row i / 160, so i = 161 is
        // column 1 of row 1.
        val pixels = IntArray(160 * 160) { i -> if (matrix[i % 160, i / 160]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888)
    }

    private fun screen() = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)

    private fun homeField() = activity.findViewById<TextView>(R.id.input_home_target)

    private fun openSearch(): EditText {
        homeField().performClick()
        idle()
        assertTrue(screen() is LocationSearchFragment)
        return activity.findViewById<EditText>(R.id.input_location_name)!!
    }

    private fun rowNames(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.list_location_results) ?: return emptyList()
        // In a test, the RecyclerView creates its rows only during layout, so it is measured and
        // laid out at 1080 by 4000 before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Rows without a name view are skipped, not reported as empty.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text_location_name)?.text?.toString() }
    }

    private fun pick(name: String) {
        // Called only for its layout side effect, so the rows exist before one is looked up by
        // name.
        rowNames()
        val list = activity.findViewById<RecyclerView>(R.id.list_location_results)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_location_name)?.text?.toString() == name }.performClick()
        idle()
    }

    /**
     * Collects the text of every TextView under the given view, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs every task already posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 5 s, idling the looper and sleeping 20 ms between checks. On timeout, the
     * failure message shows the current row names.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("list: ${rowNames()}", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
