package app.talnolor

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import de.talnolor.spf.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.hci.HciStubServer
import java.io.File

/**
 * The app's start under Robolectric (the README's start command): starts the HCI stub server and
 * points the app at it, launches MainActivity, opens the drawer entry named by -Dstart.open if given,
 * writes a screenshot to target/start.png and prints the texts on screen and the drawer's entries.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val stub = HciStubServer()
        stub.start()
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("HCI_URL", stub.hciUrl).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val drawer = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        System.getProperty("start.open")?.let { title ->
            (0 until drawer.size()).map { drawer.getItem(it) }.first { it.title == title }.let {
                drawer.performIdentifierAction(it.itemId, 0)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        val decor = activity.window.decorView
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        println("Visible texts:")
        printTexts(decor)
        println("Drawer entries:")
        for (i in 0 until drawer.size()) println("  ${drawer.getItem(i).title}")
        stub.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) (view.text.takeIf { it.isNotBlank() } ?: view.hint)?.let { println("  $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
