package app.talnolor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.Image
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.function.Supplier

// Stand-ins for ML Kit barcode scanning (not served), with the members the app calls. The
// decoding itself is ZXing's (BarcodeDetectorTask).

/** Stand-in for ML Kit's BarcodeScanner: reads the codes of an image, later. */
interface CodeScanner {
    /** A task whose result is the list of the codes' texts (empty when the image shows none). */
    fun process(image: ScanImage): TaskResult
}

/** Stand-in for ML Kit's InputImage: a bitmap, or a camera image in YUV_420_888 whose Y plane is read. */
class ScanImage private constructor(val bitmap: Bitmap?, val mediaImage: Image?, val rotation: Int) {
    constructor(bitmap: Bitmap, rotation: Int) : this(bitmap, null, rotation)

    @Suppress("UNUSED_PARAMETER")
    constructor(image: Image, width: Int, height: Int, rotation: Int, matrix: Matrix?) : this(null, image, rotation)
}

/** Stand-in for BarcodeScannerOptions: the formats to read (256 is QR code) and an optional executor. */
data class ScannerOptions(val formats: Int, val executor: Executor?)

/** Stand-in for MlKitContext: the scanner's shared components by class. */
class ComponentRegistry private constructor() {
    private val components = mapOf<Class<*>, Any>(ScannerFactory::class.java to ScannerFactory())

    fun <T> get(type: Class<T>): T? = type.cast(components[type])

    companion object {
        private val registry by lazy { ComponentRegistry() }

        fun getInstance() = registry
    }
}

/** Stand-in for the barcode scanner's factory: one detector per options and the scanning thread. */
class ScannerFactory {
    val detectorTasks = InstanceMap<ScannerOptions, BarcodeDetectorTask> { BarcodeDetectorTask(it) }
    val executorSelector: ExecutorSelector? = ExecutorSelector()
}

/** One instance per key, made on first use. */
open class InstanceMap<K, V>(private val create: (K) -> V) {
    private val instances = HashMap<K, V>()

    @Synchronized
    fun get(key: K): V = instances.getOrPut(key) { create(key) }
}

/** Stand-in for ML Kit's ExecutorSelector: provides the background thread that scans. */
class ExecutorSelector {
    val executorProvider = Supplier<Executor> { scanThread }

    private companion object {
        val scanThread: Executor = Executors.newSingleThreadExecutor { Thread(it, "barcode-scan").apply { isDaemon = true } }
    }
}

/**
 * Reads the codes of an image with ZXing: QR codes (format 256, the only format the app asks for),
 * every QR code of the image, from the image's luminance (a camera image's Y plane, or a bitmap's
 * pixels). A QR code reads at any rotation, so the rotation is not applied.
 */
class BarcodeDetectorTask(val options: ScannerOptions) {
    fun detect(image: ScanImage): List<String> {
        val source = luminance(image)
        return try {
            QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(source))).map { it.text }
        } catch (e: ReaderException) {
            emptyList()
        }
    }

    private fun luminance(image: ScanImage): LuminanceSource {
        val bitmap = image.bitmap
        if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        }
        val media = image.mediaImage!!
        val plane = media.planes[0]
        val buffer = plane.buffer.duplicate()
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return PlanarYUVLuminanceSource(bytes, plane.rowStride, media.height, 0, 0, media.width, media.height, false)
    }
}

/** Stand-in for the scanner's usage logger of one library. */
class ScanLogging private constructor(val libraryName: String) {
    companion object {
        fun forLibrary(libraryName: String) = ScanLogging(libraryName)
    }
}

/** Stand-in for the check whether the scanning model is bundled with the app (here it is). */
object ScannerEnvironment {
    fun isBundled() = true
}
