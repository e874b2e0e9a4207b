package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter

/**
 * Stand-in for a CameraX internal (CameraX is not served): the camera of Camera2CameraImpl with the state that the use-case cases read and change.
 * States: 1 initialized, 2 closing, 3 opening, 4 opened, 5 releasing, 6 reopening; release() moves to 7 and,
 * once closed, to 8 (released).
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

        /** The scheduled reopen, if any. */
        var pendingReopen: PendingReopen? = null

        /** Cancels the scheduled reopen; true when there was one. */
        fun cancelPendingOpen(): Boolean {
            val reopen = pendingReopen ?: return false
            reopen.isCancelled = true
            pendingReopen = null
            return true
        }
    }

    val stateCallback = OpenCallback()
    /** The future of release(), made once; [releaseNotifier] completes it when the camera is released. */
    var releaseFuture: com.google.common.util.concurrent.ListenableFuture<Any?>? = null
    var releaseNotifier: CallbackToFutureAdapter.Completer<Any?>? = null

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
        if (state == 7) {
            moveToState(8)
            releaseNotifier?.set(null)
            releaseNotifier = null
        }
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

/**
 * Stand-in for a CameraX internal (CameraX is not served): a use case with its config and session
 * config; [state] 1 is active, 2 inactive, and [notifyState] tells the [camera] it is attached to.
 */
open class UseCase(private val name: String, val currentConfig: UseCaseConfig? = null) {
    var sessionConfig: Any? = null
    var state = 2
    var camera: CameraController? = null
    var attachedResolution: android.util.Size? = null

    fun name(): String = name

    private val key get() = name + hashCode()

    /** The stand-in device camera is camera "0". */
    fun getCameraId(): String = "0"

    fun notifyState() {
        val repository = camera?.repository ?: return
        if (state == 1) repository.activeKeys.add(key) else repository.setUseCaseInactive(key)
    }

    fun updateSessionConfig() {
        camera?.repository?.update(key, sessionConfig)
    }

    override fun toString(): String = name
}

/** Stand-in for a CameraX internal (CameraX is not served): the preview use case, whose frames go to [surfaceProvider]. */
class PreviewUseCase(config: PreviewConfig? = null) : UseCase("Preview", config) {
    var surfaceProvider: Any? = null
    var surfaceExecutor: java.util.concurrent.Executor? = null
    /** A surface request waits until a provider and a resolution are there. */
    var pendingSurfaceRequest = false

    fun canSendSurfaceRequest(): Boolean = surfaceProvider != null && attachedResolution != null

    fun sendSurfaceRequest() {
        val provider = surfaceProvider as? androidx.camera.view.PreviewView.SurfaceProvider ?: return
        val request = SurfaceHandle()
        surfaceExecutor!!.execute { provider.onSurfaceRequested(request) }
    }

    fun createSessionConfigBuilder(cameraId: String, config: PreviewConfig, resolution: android.util.Size?) =
        SessionConfigBuilder(cameraId, config, resolution)

    class Builder(private val options: MutableOptions) {
        fun buildConfig() = PreviewConfig(options)
    }

    companion object {
        /** Runs on the main thread. */
        @JvmField
        val DEFAULT_EXECUTOR = java.util.concurrent.Executor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
    }
}

/** Stand-in for a CameraX internal (CameraX is not served): a use case's options. */
open class UseCaseConfig(val options: MutableOptions)

class PreviewConfig(options: MutableOptions) : UseCaseConfig(options)

/** Stand-in for a CameraX internal (CameraX is not served): the session config of a use case on a camera. */
data class SessionConfig(val cameraId: String, val config: UseCaseConfig, val resolution: android.util.Size?)

class SessionConfigBuilder(private val cameraId: String, private val config: UseCaseConfig, private val resolution: android.util.Size?) {
    fun build() = SessionConfig(cameraId, config, resolution)
}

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
