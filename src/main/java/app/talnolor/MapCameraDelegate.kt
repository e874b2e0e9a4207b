package app.talnolor

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import de.talnolor.googlemap.component.AnimationFinishListener

/** The camera of a map; its updates are handed over when the map is ready. */
class MapCameraDelegate {
    fun interface UpdateListener {
        fun onMapReady(update: CameraUpdateHandle?)
    }
}

/** A camera update of the Google map, as the app hands it on. */
class CameraUpdateHandle(val wrapped: CameraUpdate)

/** Tells [listener] when the Google map's camera animation ends. */
class AnimationCallbackWrapper(private val listener: AnimationFinishListener) : GoogleMap.CancelableCallback {
    override fun onFinish() = listener.onFinished(true)

    override fun onCancel() = listener.onFinished(false)
}
