package app.talnolor

import android.os.Handler
import android.os.Looper
import de.talnolor.data.Location

/** Hands a found location to [callback] on the main thread; nothing when there is no callback. */
abstract class LocationCallbackDispatcher(private val callback: Any?) {
    abstract fun deliver(caller: Any, location: Location)

    fun dispatch(location: Location) {
        val caller = callback ?: return
        Handler(Looper.getMainLooper()).post { deliver(caller, location) }
    }
}
