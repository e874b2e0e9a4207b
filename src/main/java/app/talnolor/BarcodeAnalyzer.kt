/*
 * Scans camera frames for barcodes and publishes the decoded strings through LiveData. The init
 * block builds the scanner once from components fetched out of ComponentRegistry. analyzeFrame
 * turns each frame into a ScanImage, logs an image-construction event at most every 30 seconds,
 * and hands the image to the scanner with success, failure and completion listeners attached.
 * While the LiveData holds any value, incoming frames are closed unprocessed, so reset must post
 * null before another scan can start.
 */
package app.talnolor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl
import de.talnolor.utils.Result
import java.nio.Buffer
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class BarcodeAnalyzer : ScanAnalyzer, CameraAnalysis.FrameAnalyzer {
    /**
     * Null means no result is pending, and only then does analyzeFrame accept a frame.
     */
    val _barcodeLiveData = MutableLiveData<Result<List<String>>>()
    /**
     * Exposes the same MutableLiveData instance, not a read-only view.
     */
    override val results = _barcodeLiveData
    val scanner: CodeScanner

    init {
        val options = ScannerOptions(256, null)
        // The !! throws a NullPointerException if the registry has no ScannerFactory.
        val factory = ComponentRegistry.getInstance().get(ScannerFactory::class.java)!!
        // The detector task is looked up with the same options object later passed to the scanner.
        val detectorTask = factory.detectorTasks.get(options) as BarcodeDetectorTask
        val executorSelector = factory.executorSelector!!
        val executor = executorSelector.executorProvider.get() as Executor
        // The library name given to the logger depends on whether the scanner environment is
        // bundled.
        val logger = ScanLogging.forLibrary(
            if (!ScannerEnvironment.isBundled()) "play-services-mlkit-barcode-scanning" else "barcode-scanning"
        )
        scanner = BarcodeScannerImpl(options, detectorTask, executor, logger)
    }

    override fun analyzeFrame(imageProxy: CameraFrame) {
        val image = imageProxy.mediaImage
        // Disallow new requests if there is one running
        if (image != null && _barcodeLiveData.value == null) {
            val rotationDegrees = imageProxy.frameInfo.rotationDegrees
            val startTime = SystemClock.elapsedRealtime()
            // Only right angles pass, so a rotation of 45 gives checkArgument false.
            val isValidRotation = when (rotationDegrees) {
                0, 90, 180, 270 -> true
                else -> false
            }
            checkArgument(isValidRotation, "Invalid rotation. Only 0, 90, 180, 270 are supported currently.")
            checkArgument(image.format == ImageFormat.JPEG || image.format == ImageFormat.YUV_420_888, "Only JPEG and YUV_420_888 are supported now")
            val planes = image.planes
            val bufferSize: Int
            val inputImage: ScanImage
            if (image.format == ImageFormat.JPEG) {
                // For JPEG the logged buffer size is the limit of the single plane.
                bufferSize = image.planes[0].buffer.limit()
                checkArgument(image.format == ImageFormat.JPEG, "Only JPEG is supported now")
                val jpegPlanes = image.planes
                if (jpegPlanes == null || jpegPlanes.size != 1) {
                    throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                }
                val buffer = jpegPlanes[0].buffer
                (buffer as Buffer).rewind()
                val remaining = buffer.remaining()
                val bytes = ByteArray(remaining)
                buffer.get(bytes)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining)
                val width = bitmap.width
                val height = bitmap.height
                val rotatedBitmap = if (rotationDegrees == 0) {
                    Bitmap.createBitmap(bitmap, 0, 0, width, height)
                } else {
                    val matrix = Matrix()
                    matrix.postRotate(rotationDegrees.toFloat())
                    // The matrix rotates with filtering; at 90 or 270 the result's width and
                    // height are swapped.
                    Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                }
                // The rotation is already applied to the pixels, so the image is marked as
                // rotation 0.
                inputImage = ScanImage(rotatedBitmap, 0)
            } else {
                // Each plane buffer is rewound so the scanner reads it from the start.
                for (plane in planes) {
                    if (plane.buffer != null) {
                        (plane.buffer as Buffer).rewind()
                    }
                }
                val width = image.width
                val height = image.height
                inputImage = ScanImage(image, width, height, rotationDegrees, null)
                // Estimates the YUV 4:2:0 size from the Y plane: a limit of 307200 gives 307200 *
                // 3 / 2 = 460800.
                bufferSize = image.planes[0].buffer.limit() * 3 / 2
            }

            // Format and size come from the media image, not the rotated bitmap, so a rotated JPEG
            // logs its unrotated dimensions.
            val format = image.format
            val height = image.height
            val width = image.width
            val logger: VisionLogger
            synchronized(LoggerCache::class.java) {
                val setFlags = (1 or 2).toByte()
                if (setFlags.toInt() != 3) {
                    val builder = StringBuilder()
                    if ((setFlags.toInt() and 1) == 0) {
                        builder.append(" enableFirelog")
                    }
                    if ((setFlags.toInt() and 2) == 0) {
                        builder.append(" firelogEventType")
                    }
                    throw IllegalStateException("Missing required properties:" + builder.toString())
                }
                // The logger is cached per LoggingOptions in a map created lazily under the
                // LoggerCache class lock.
                val loggingOptions = LoggingOptions("vision-common", true, 1)
                synchronized(LoggerCache::class.java) {
                    if (LoggerCache.instanceMap == null) {
                        LoggerCache.instanceMap = LoggerInstanceMap()
                    }
                    logger = LoggerCache.instanceMap.get(loggingOptions) as VisionLogger
                }
            }

            // The measured duration covers image construction and the logger lookup.
            val duration = SystemClock.elapsedRealtime() - startTime
            val event = VisionEvent.INPUT_IMAGE_CONSTRUCTION
            val now = SystemClock.elapsedRealtime()
            // Log the image construction at most every 30 seconds
            if (logger.lastLogTimes[event] == null || now - logger.lastLogTimes[event] as Long > TimeUnit.SECONDS.toMillis(30L)) {
                logger.lastLogTimes.put(event, now)
                val infoBuilder = ImageInfoBuilder()
                // JPEG is not listed, so JPEG frames are logged as UNKNOWN_FORMAT; -1 maps to
                // BITMAP.
                infoBuilder.format = when (format) {
                    -1 -> LoggedImageFormat.BITMAP
                    ImageFormat.YUV_420_888 -> LoggedImageFormat.YUV_420_888
                    ImageFormat.YV12 -> LoggedImageFormat.YV12
                    ImageFormat.NV16 -> LoggedImageFormat.NV16
                    ImageFormat.NV21 -> LoggedImageFormat.NV21
                    else -> LoggedImageFormat.UNKNOWN_FORMAT
                }
                infoBuilder.source = ImageSource.ANDROID_MEDIA_IMAGE
                // Masking clears the sign bit, so -1 would be logged as 2147483647.
                infoBuilder.bufferSize = bufferSize and 0x7fffffff
                infoBuilder.height = height and 0x7fffffff
                infoBuilder.width = width and 0x7fffffff
                infoBuilder.durationMs = duration and 0x7fffffffffffffffL
                infoBuilder.rotation = rotationDegrees and 0x7fffffff
                val imageInfo = ImageInfo(infoBuilder)
                val eventBuilder = LogEventBuilder()
                eventBuilder.imageInfo = imageInfo
                val logEvent = LogEventWrapper(eventBuilder, 0)
                // Uses the version task's result when it succeeded, otherwise looks the version up
                // by library name.
                val version = if (logger.versionTask.isSuccessful()) {
                    logger.versionTask.getResult() as String
                } else {
                    VersionLookup.INSTANCE.getVersion(logger.libraryName)
                }
                // The event is sent on LogExecutor, not on the analysis thread.
                LogExecutor.INSTANCE.execute(LogEventRunnable(logger, logEvent, event, version))
            }

            val task = scanner.process(inputImage)
            val successListener = BarcodeSuccessListener(this)
            val taskImpl = task as ScanTaskImpl
            val mainExecutor = TaskExecutors.MAIN_THREAD
            // The success listener is queued for the main thread, and the queue is flushed right
            // after adding it.
            taskImpl.listenerQueue.add(SuccessListenerEntry(mainExecutor, successListener))
            taskImpl.flushListeners()
            taskImpl.addOnFailureListener(ResultFailureListener(this))
            // The completion listener receives the frame, which this branch does not close itself.
            taskImpl.addOnCompleteListener(SwitchingCallbackBridge(imageProxy, 10))
        } else {
            // Skipped frames are closed at once.
            imageProxy.close()
        }
    }

    override fun reset() {
        // postValue applies on the main thread later, so a frame arriving before then is still
        // skipped.
        _barcodeLiveData.postValue(null)
    }

}
