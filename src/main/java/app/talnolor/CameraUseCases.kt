package app.talnolor

import android.os.Looper
import java.util.concurrent.Executor

// Stand-ins for CameraX (not served): the options, image analysis and camera selection with which
// the QR scanner starts its camera (DispatchRunnable case 12). The camera is the stand-in DeviceCamera.

/** Stand-in for MutableOptionsBundle: a use case's options by key (none is set: defaults apply). */
class MutableOptions private constructor() {
    private val options = HashMap<String, Any?>()

    fun retrieveOption(key: String, default: Any?): Any? = options[key] ?: default

    companion object {
        @JvmStatic
        fun create() = MutableOptions()
    }
}

/** Stand-in for ImageOutputConfig's option keys. */
object OutputConfigOptions {
    const val TARGET_ASPECT_RATIO = "camerax.core.imageOutput.targetAspectRatio"
    const val TARGET_RESOLUTION = "camerax.core.imageOutput.targetResolution"
}

/** Stand-in for CameraSelector: [DEFAULT] is the back camera (lens facing 1). */
class CameraSelection(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT = CameraSelection(1)
    }
}

/** Stand-in for ImageAnalysis: the camera's frames go through [analyzerSlot] to the analyzer set there. */
class AnalysisUseCase(config: UseCaseConfig) : UseCase("ImageAnalysis", config) {
    val analysisLock = Any()
    val analyzerSlot = AnalyzerSlot()
    var subscribedAnalyzer: CameraAnalysis.FrameAnalyzer? = null

    /** Runs [analyzer] on [executor] with each frame; without them a frame is closed at once. */
    class AnalyzerSlot : CameraAnalysis.FrameAnalyzer {
        val lock = Any()
        var analyzer: CameraAnalysis.FrameAnalyzer? = null
        var executor: Executor? = null

        override fun analyzeFrame(imageProxy: CameraFrame) {
            val (analyzer, executor) = synchronized(lock) { analyzer to executor }
            if (analyzer == null || executor == null) imageProxy.close() else executor.execute { analyzer.analyzeFrame(imageProxy) }
        }
    }

    class Builder(private val options: MutableOptions) {
        fun buildConfig() = UseCaseConfig(options)
    }
}

/** Hands the frames of [analysis] to [analyzer] while it is the analysis's analyzer. */
class AnalyzerBridge(private val analysis: AnalysisUseCase, private val analyzer: CameraAnalysis.FrameAnalyzer) :
    CameraAnalysis.FrameAnalyzer {
    override fun analyzeFrame(imageProxy: CameraFrame) {
        if (analysis.subscribedAnalyzer === analyzer) analyzer.analyzeFrame(imageProxy) else imageProxy.close()
    }
}

/** Stand-in for Camera2CameraControlImpl: its session callback hands each capture result to [resultListeners]. */
object CaptureControl {
    /** Told each capture result; true when it needs no more of them. */
    fun interface ResultListener {
        fun onCaptureResult(result: android.hardware.camera2.TotalCaptureResult): Boolean
    }

    class SessionCallback {
        val resultListeners = HashSet<ResultListener>()
    }
}

/** Stand-in for SessionConfig: its error listener and the session errors. */
class CaptureSessionConfig {
    fun interface ErrorListener {
        fun onError(config: CaptureSessionConfig, error: SessionError)
    }

    enum class SessionError { SESSION_ERROR_SURFACE_NEEDS_RESET, SESSION_ERROR_UNKNOWN }
}

/** Stand-in for a CameraX internal: a source of events for the callbacks of a [CallbackRegistry]. */
class EventSource

/** Stand-in for a CameraX internal: callbacks told the events of an [EventSource]. */
object CallbackRegistry {
    fun interface Callback {
        fun onEvent(source: EventSource)
    }
}
