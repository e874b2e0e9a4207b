package app.talnolor

/** Stand-in for a CameraX internal (CameraX is not served): a capture session in its registry of open and closing sessions. */
class CameraSession(val registry: Registry, val stateCallback: StateCallback) {
    class Registry {
        val lock = Any()
        val activeSessions = LinkedHashSet<CameraSession>()
        val closingSessions = LinkedHashSet<CameraSession>()
    }

    fun interface StateCallback {
        fun onClosed(event: SessionEvent)
    }

    var finishedBy: SessionEvent? = null
        private set

    fun onSessionFinished(event: SessionEvent) {
        finishedBy = event
    }

    /** A session whose picture is taken closes: it moves from the open sessions to the closing ones. */
    fun onPhotoCaptured(session: CameraSession) {
        synchronized(registry.lock) {
            registry.activeSessions.remove(session)
            registry.closingSessions.add(session)
        }
    }
}

/** Stand-in for a CameraX internal (CameraX is not served): a session's state event. */
class SessionEvent

/** Stand-in for a CameraX internal (CameraX is not served): an executor whose shutdown is guarded by [lock]. */
class ShutdownAwareExecutor(val service: java.util.concurrent.ExecutorService) : java.util.concurrent.Executor {
    val lock = Any()

    override fun execute(command: Runnable) = service.execute(command)
}

/** Stand-in for a CameraX internal (CameraX is not served): a camera capture callback. */
class CameraCallback

/** Stand-in for a CameraX internal (CameraX is not served): listeners of camera callbacks, pending until they become active. */
class ListenerRegistry {
    fun interface Listener {
        fun onResult(callback: CameraCallback)
    }

    class Listeners {
        val active = LinkedHashSet<Listener>()
        val pending = LinkedHashSet<Listener>()
    }

    val listeners = Listeners()
}

/** A listener registered in a [ListenerRegistry]. */
typealias RegisteredListener = ListenerRegistry.Listener

/** Stand-in for a CameraX internal (CameraX is not served): a surface request (SurfaceRequest). */
class SurfaceHandle {
    /** The size of the frames the camera asks for. */
    var resolution = android.util.Size(640, 480)

    /** How the frames are transformed for the surface (SurfaceRequest.TransformationInfo). */
    class Update(val rotationDegrees: Int)

    /** Told of each new [Update]. */
    fun interface UpdateListener {
        fun onUpdate(update: Update)
    }

    /** The surface given for the camera's frames; the stand-in camera draws none into it. */
    var surface: android.view.Surface? = null
        private set

    fun provideSurface(surface: android.view.Surface, executor: java.util.concurrent.Executor, resultListener: androidx.core.util.Consumer<Any?>) {
        this.surface = surface
    }
}
