package app.talnolor

/**
 * Stand-in for a CameraX internal (CameraX is not served): the camera of Camera2CameraImpl with the state that the use-case cases read and change.
 * States: 1 initialized, 2 closing, 3 opening, 4 opened, 5 releasing.
 */
class CameraController {
    /** The attached use cases' session configs by key. */
    class UseCaseRepository {
        val useCaseInfo = LinkedHashMap<String, Any?>()

        fun isAttached(key: String): Boolean = key in useCaseInfo

        fun attachedConfigs(): Collection<Any?> = useCaseInfo.values

        fun update(key: String, config: Any?) {
            if (key in useCaseInfo) useCaseInfo[key] = config
        }
    }

    class Control {
        var active = true
            private set

        fun reset() {}

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    fun interface ReleaseCallback {
        fun release(): Boolean
    }

    val repository = UseCaseRepository()
    val cameraControl = Control()
    var cameraState = CameraState()
    var state = 1
    var cameraDevice: Any? = null
    var releaseCallback = ReleaseCallback { false }
    val log = ArrayList<String>()

    fun debugLog(message: String, error: Throwable?) {
        log.add(message)
    }

    fun moveToState(state: Int) {
        this.state = state
    }

    fun isSessionCloseComplete(): Boolean = true

    fun updateCaptureSessionConfig() {}

    fun resetCaptureSession(abortInFlight: Boolean) {}

    fun finishClose() {
        cameraDevice = null
    }

    fun closeCamera(abortInFlight: Boolean) {}

    fun refreshSessionConfig() {}

    fun openCaptureSession() {}
}

/** Stand-in for a CameraX internal (CameraX is not served): a use case with its session config. */
open class UseCase(private val name: String) {
    var sessionConfig: Any? = null

    fun name(): String = name

    override fun toString(): String = name
}

/** Stand-in for a CameraX internal (CameraX is not served): the preview use case. */
class PreviewUseCase : UseCase("Preview")

/** Stand-in for a CameraX internal (CameraX is not served): the camera's published state. */
class CameraState

/** Stand-in for a CameraX internal (CameraX is not served): the switch ordinal of a camera state. */
object CameraStateCode {
    fun ordinalOf(state: Int): Int = state

    /** Whether the bit [flag] is set in [state]. */
    fun hasState(state: Int, flag: Int): Boolean = state and flag != 0
}

/** Stand-in for a CameraX internal (CameraX is not served): the name of a camera state. */
object CameraStateName {
    private val names = arrayOf("", "INITIALIZED", "CLOSING", "OPENING", "OPENED", "RELEASING")

    fun nameOf(state: Int): String = names.getOrElse(state) { "UNKNOWN" }
}
