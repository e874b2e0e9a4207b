/*
 * Feeds synthetic camera frames into BarcodeAnalyzer and checks that XModeBarcodeProcessor turns
 * decoded texts into station locations from the HCI stub that HciStubRule runs. Each frame holds
 * one luminance plane filled from a ZXing QR matrix and wrapped in a fake Image, and TestFrame
 * shows whether the analyzer closed that image. Results appear on the main looper, so awaitMain
 * idles it repeatedly until a condition holds, for at most five seconds. StartedOwner gives the
 * processor a lifecycle that is already RESUMED.
 */
package app.talnolor

import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.talnolor.utils.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {
    @get:Rule
    val hci = HciStubRule()
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun scannedXModeCodeGivesItsStation() {
        val analyzer = BarcodeAnalyzer()
        val processor = XModeBarcodeProcessor(analyzer, StartedOwner(), context)

        // 90 is a right angle, so this rotated frame is accepted and still decoded.
        val frame = qrFrame("XMODE:S:Marktplatz", rotation = 90)
        analyzer.analyzeFrame(frame)
        awaitMain { processor.result.value != null }

        val station = hci.stub.stations.single { it.name == "Marktplatz" }
        // The expected value uses the same A=…@O=…@X=…@Y=…@L=…@ layout, filled from the stub's own
        // station record.
        assertEquals(Result.Success("A=1@O=Marktplatz@X=${station.x}@Y=${station.y}@L=${station.id}@"), processor.result.value)
        // The analyzer closes each frame once it has read it.
        assertTrue(frame.closed)
    }

    @Test
    fun analyzerReadsOneCodeAtATimeAndSkipsFramesWithoutOne() {
        val analyzer = BarcodeAnalyzer()
        // Every byte is -1, i.e. 255, so the frame is all white: no code is found, the frame is
        // still closed and results stay null.
        val blank = frame(ByteArray(64 * 64) { -1 }, 64, 64)
        analyzer.analyzeFrame(blank)
        awaitMain { blank.closed }
        assertNull(analyzer.results.value)

        analyzer.analyzeFrame(qrFrame("first"))
        awaitMain { analyzer.results.value != null }
        val waiting = qrFrame("second")
        analyzer.analyzeFrame(waiting)
        // While the result for "first" is still pending, a new frame is closed at once without
        // decoding, and results keep "first".
        assertTrue(waiting.closed)
        assertEquals(Result.Success(listOf("first")), analyzer.results.value)

        // reset clears results; only then is the next frame read.
        analyzer.reset()
        awaitMain { analyzer.results.value == null }
        analyzer.analyzeFrame(qrFrame("second"))
        awaitMain { analyzer.results.value != null }
        assertEquals(Result.Success(listOf("second")), analyzer.results.value)
    }

    @Test
    fun onlyRightAngleRotationsAndJpegOrYuvFramesAreAccepted() {
        val analyzer = BarcodeAnalyzer()
        // A 45° rotation throws IllegalArgumentException before any decoding.
        val rotated = runCatching { analyzer.analyzeFrame(qrFrame("x", rotation = 45)) }.exceptionOrNull()
        assertEquals("Invalid rotation. Only 0, 90, 180, 270 are supported currently.", (rotated as IllegalArgumentException).message)
        val nv21 = runCatching { analyzer.analyzeFrame(qrFrame("x", format = ImageFormat.NV21)) }.exceptionOrNull()
        assertEquals("Only JPEG and YUV_420_888 are supported now", (nv21 as IllegalArgumentException).message)
    }

    @Test
    fun processorTriesCodesInOrderAndFailsWithoutAStation() = runBlocking {
        val processor = XModeBarcodeProcessor(BarcodeAnalyzer(), StartedOwner(), context)

        // Every code here fails: "Rathaus" lacks the XMODE prefix, Nirgendwo is not a stub
        // station, and "XMODE:S" carries no name.
        assertTrue(processor.process(listOf("Rathaus", "XMODE:S:Nirgendwo", "XMODE:S")) is Result.Failure)
        // Codes are tried in order and the first that yields a station wins, so Rathaus is chosen
        // over the later Theater.
        val found = processor.process(listOf("XMODE:S:Nirgendwo", "XMODE:S:Rathaus", "XMODE:S:Theater"))
        assertTrue((found as Result.Success).data.contains("@O=Rathaus@"))
    }

    /** A camera frame showing a QR code of [text] (black 0, white 255 in the Y plane). */
    private fun qrFrame(text: String, rotation: Int = 0, format: Int = ImageFormat.YUV_420_888): TestFrame {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160)
        // Index i maps to column i % 160 and row i / 160, so rows are stored one after another
        // with a stride equal to the width.
        val y = ByteArray(160 * 160) { i -> if (matrix[i % 160, i / 160]) 0 else -1 }
        return frame(y, 160, 160, rotation, format)
    }

    private fun frame(y: ByteArray, width: Int, height: Int, rotation: Int = 0, format: Int = ImageFormat.YUV_420_888) =
        TestFrame(YPlaneImage(y, width, height, format), rotation)

    private fun awaitMain(condition: () -> Boolean) {
        // check throws IllegalStateException("timed out") once five seconds have passed.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            // Idling the main looper delivers the results posted there before the condition is
            // tested again.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private class TestFrame(val image: YPlaneImage, rotation: Int) : CameraFrame(image, rotation) {
        /**
         * True once the analyzer has called close on the wrapped image.
         */
        val closed get() = image.closed
    }

    /** A camera image of one Y plane (row stride = width). */
    private class YPlaneImage(y: ByteArray, private val w: Int, private val h: Int, private val fmt: Int) : Image() {
        var closed = false
        /**
         * A single plane with pixel stride 1 and row stride w, matching the array layout built in
         * qrFrame.
         */
        private val plane = object : Plane() {
            private val buffer = ByteBuffer.wrap(y)
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = buffer
        }

        override fun getFormat() = fmt
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() {
            closed = true
        }
    }

    private class StartedOwner : LifecycleOwner {
        /**
         * The state is set to RESUMED at creation, with no start-up steps needed.
         */
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }
}
