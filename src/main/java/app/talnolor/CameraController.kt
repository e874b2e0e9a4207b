package app.talnolor

/**
 * Stand-in for a CameraX internal (CameraX is not served): the camera of Camera2CameraImpl with the state that the use-case cases read and change.
 * States: 1 initialized, 2 closing, 3 opening, 4 opened, 5 releasing, 6 reopening.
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

        /** The attached use cases that are active (their surfaces stream). */
        val activeKeys = LinkedHashSet<String>()

        fun setUseCaseInactive(key: String) {
            activeKeys.remove(key)
        }
    }

    class Control {
        var active = true
            private set

        fun reset() {}

        fun setActive(active: Boolean) {
            this.active = active
        }

        /** How many callers use the camera control now. */
        var useCount = 0
            private set

        fun decrementUseCount() {
            useCount--
        }
    }

    fun interface ReleaseCallback {
        fun release(): Boolean
    }

    /** The camera device's state callback; a pending reopen retries opening after an error (state 6, reopening). */
    inner class OpenCallback {
        val owner: CameraController get() = this@CameraController

        inner class PendingReopen {
            var isCancelled = false
            val enclosing: OpenCallback get() = this@OpenCallback
        }
    }

    val repository = UseCaseRepository()
    val useCaseAttachState get() = repository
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

    /** Attaches each use case not attached yet, then updates the session config. */
    fun tryAttachUseCases(useCases: MutableCollection<UseCase>) {
        for (useCase in useCases) {
            val key = useCase.name() + useCase.hashCode()
            if (!repository.isAttached(key)) repository.useCaseInfo[key] = useCase.sessionConfig
        }
        updateCaptureSessionConfig()
    }

    /** Opens the camera device again: [fromReopen] after a scheduled reopen. */
    fun updateState(fromReopen: Boolean) {
        debugLog("Opening camera" + if (fromReopen) " (reopen)" else "", null)
        moveToState(3)
    }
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
    private val names = arrayOf("", "INITIALIZED", "CLOSING", "OPENING", "OPENED", "RELEASING", "REOPENING")

    fun nameOf(state: Int): String = names.getOrElse(state) { "UNKNOWN" }
}
