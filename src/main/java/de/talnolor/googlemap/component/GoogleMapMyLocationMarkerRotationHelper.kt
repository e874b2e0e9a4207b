/*
 * Supplies the map's my-location marker with compass bearings. The rotation helper holds the map,
 * the context and a BearingHelper; its start and setBearingUpdateMode do nothing here, and stop
 * only stops the bearing helper. BearingHelper passes each bearing to a single listener: start
 * registers it for the rotation-vector sensor, and stop unregisters it and drops the listener.
 */
package de.talnolor.googlemap.component

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.google.android.gms.maps.GoogleMap
import de.talnolor.maps.component.BearingUpdateMode

/** Turns the my-location marker of [googleMap] with the device's bearing, which [bearingHelper] reports. */
open class GoogleMapMyLocationMarkerRotationHelper {
    lateinit var googleMap: GoogleMap
    var context: Context? = null
    var bearingHelper: BearingHelper? = null

    open fun start() {}

    open fun stop() {
        bearingHelper?.stop()
    }

    open fun setBearingUpdateMode(mode: BearingUpdateMode) {}
}

/** Reports the device's compass bearing in degrees from the rotation-vector sensor while [enabled]. */
class BearingHelper(context: Context) : SensorEventListener {
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var listener: ((Float) -> Unit)? = null
    var enabled = false

    fun start(listener: (Float) -> Unit) {
        this.listener = listener
        // On a device without a rotation-vector sensor nothing is registered, so the listener is
        // never called.
        sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun stop() {
        sensors.unregisterListener(this)
        listener = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!enabled) return
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        val orientation = SensorManager.getOrientation(matrix, FloatArray(3))
        // The azimuth comes in radians from -π to π. Adding 360 and taking the remainder maps it
        // to 0 up to below 360, so -90° becomes 270°.
        listener?.invoke((Math.toDegrees(orientation[0].toDouble()).toFloat() + 360) % 360)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
