package app.talnolor

import java.util.concurrent.Executor

/** Stand-in for CameraX's Camera2CameraControl (CameraX is not served): capture request options applied on [executor]. */
class CaptureRequestControl(val executor: Executor) {
    val options = HashMap<String, Any?>()
}
