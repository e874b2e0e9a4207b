package app.talnolor

import android.media.Image

// Stand-ins for CameraX (not served): ImageAnalysis.Analyzer and ImageProxy, with the members the
// app calls. Frames come from whoever drives the analyzer (a test, or a camera once one is served).

/** Stand-in for CameraX's ImageAnalysis: holds the analyzer interface. */
object CameraAnalysis {
    /** Stand-in for ImageAnalysis.Analyzer: gets each camera frame and must close it when done. */
    interface FrameAnalyzer {
        fun analyzeFrame(imageProxy: CameraFrame)
    }
}

/** Stand-in for CameraX's ImageProxy: one camera frame, its image and its rotation. */
open class CameraFrame(val mediaImage: Image?, rotationDegrees: Int) : AutoCloseable {
    val frameInfo = FrameInfo(rotationDegrees)

    /** Releases the frame with its image. */
    override fun close() {
        mediaImage?.close()
    }

    /** Stand-in for ImageInfo: the clockwise rotation that makes the frame upright. */
    class FrameInfo(val rotationDegrees: Int)
}
