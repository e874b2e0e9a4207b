package app.talnolor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.nio.ByteBuffer

// Stand-in for the device camera (CameraX is not served): it shows no preview; a picture handed to
// DeviceCamera.show is what the camera sees, and one frame of it goes to the bound analyzer.

/** Stand-in for the device camera with its bound image analysis. */
object DeviceCamera {
    private var analyzer: CameraAnalysis.FrameAnalyzer? = null

    /** Gives the camera's frames to [frameAnalyzer] until [owner] is destroyed. */
    fun bind(owner: LifecycleOwner, frameAnalyzer: CameraAnalysis.FrameAnalyzer) {
        analyzer = frameAnalyzer
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && analyzer === frameAnalyzer) analyzer = null
        })
    }

    fun unbind() {
        analyzer = null
    }

    /** The camera sees [picture]; returns false when no analyzer is bound to take the frame. */
    fun show(picture: Bitmap): Boolean {
        val bound = analyzer ?: return false
        bound.analyzeFrame(CameraFrame(PictureImage(picture), 0))
        return true
    }
}

/** A camera image of a picture: its luminance as the one Y plane of a YUV_420_888 image. */
class PictureImage(picture: Bitmap) : Image() {
    private val w = picture.width
    private val h = picture.height
    private val plane = LuminancePlane(IntArray(w * h).also { picture.getPixels(it, 0, w, 0, 0, w, h) }, w)

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = arrayOf(plane)
    override fun close() = Unit

    private class LuminancePlane(pixels: IntArray, private val rowStride: Int) : Plane() {
        private val buffer = ByteBuffer.wrap(ByteArray(pixels.size) { i ->
            val p = pixels[i]
            ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000).toByte()
        })

        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }
}
