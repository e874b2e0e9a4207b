package app.talnolor

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [get] gives a value (answers of a stub server included), for up to 15 s (a loaded machine is slow). */
fun <T : Any> await(get: () -> T?): T {
    repeat(750) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
