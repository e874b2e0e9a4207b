package app.talnolor

import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// Stand-ins for ML Kit vision-common's usage logging (not served; it reports to Google's Firelog),
// with the members the app calls. Events go to the Android log.

/** Stand-in for the logger of one library: when each event was last logged, and the library's version. */
class VisionLogger(val libraryName: String) {
    val lastLogTimes = HashMap<VisionEvent, Long>()
    val versionTask: TaskResult = ScanTaskImpl().apply { setResult(VersionLookup.INSTANCE.getVersion(libraryName)) }
}

/** Stand-in for the logging options that choose a [VisionLogger]. */
data class LoggingOptions(val libraryName: String, val enableFirelog: Boolean, val firelogEventType: Int)

/** One [VisionLogger] per [LoggingOptions]. */
class LoggerInstanceMap : InstanceMap<LoggingOptions, VisionLogger>({ VisionLogger(it.libraryName) })

/** Stand-in for the logged event kinds. */
enum class VisionEvent { INPUT_IMAGE_CONSTRUCTION }

/** Stand-in for the logged image formats. */
enum class LoggedImageFormat { UNKNOWN_FORMAT, BITMAP, YUV_420_888, YV12, NV16, NV21 }

/** Stand-in for the logged image sources. */
enum class ImageSource { ANDROID_MEDIA_IMAGE }

/** Stand-in for the builder of a logged image's facts. */
class ImageInfoBuilder {
    var format: LoggedImageFormat? = null
    var source: ImageSource? = null
    var bufferSize = 0
    var height = 0
    var width = 0
    var durationMs = 0L
    var rotation = 0
}

/** Stand-in for a logged image's facts. */
class ImageInfo(builder: ImageInfoBuilder) {
    private val text = with(builder) { "format=$format source=$source bufferSize=$bufferSize size=${width}x$height rotation=$rotation durationMs=$durationMs" }

    override fun toString() = text
}

/** Stand-in for the builder of a log event. */
class LogEventBuilder {
    var imageInfo: ImageInfo? = null
}

/** Stand-in for a log event ready to send. */
class LogEventWrapper(val builder: LogEventBuilder, val eventType: Int)

/** Stand-in for the lookup of a library's version. */
enum class VersionLookup {
    INSTANCE;

    fun getVersion(libraryName: String): String = "stand-in:$libraryName"
}

/** Stand-in for the executor that sends log events, off the caller's thread. */
enum class LogExecutor : Executor {
    INSTANCE;

    private val thread by lazy { Executors.newSingleThreadExecutor { Thread(it, "vision-log").apply { isDaemon = true } } }

    override fun execute(command: Runnable) = thread.execute(command)
}

/** Sends one log event: here to the Android log. */
class LogEventRunnable(
    private val logger: VisionLogger,
    private val event: LogEventWrapper,
    private val kind: VisionEvent,
    private val version: String,
) : Runnable {
    override fun run() {
        Log.d("VisionLogger", "${logger.libraryName} $version $kind ${event.builder.imageInfo}")
    }
}
